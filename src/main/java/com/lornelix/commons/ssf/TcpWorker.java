/*
 * Serves one request on an accepted connection. The service's Dispatcher picks a Handler for the
 * context, and the Handler produces a response. The transport factory's Sender then writes that
 * response to the connection's output stream. The connection is closed only when the service is
 * neither persistent nor handle-async, on both the success and the failure path.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TCP的Worker
 * 负责处理请求工作。
 */
public class TcpWorker implements Runnable{
	
	protected final StringManager sm=StringManager.get(TcpWorker.class);
	protected final Log logger = LogFactory.getLog(getClass());
	protected ServiceContext context;

	public TcpWorker(ServiceContext context){
		this.context=context;
	}
	
	public ServiceContext getServiceContext(){
		return context;
	}
	
	public void run(){
		String serviceName=context.getService().getName();
		TcpConnection conn=context.getAcceptor().getConnection();
		String remoteAddress=conn.getRemoteAddress();
		String remotePort=""+conn.getPort();
		// Built before the try block so both the no-response log and the error log can use it.
		Object[] args={serviceName,remoteAddress,remotePort};
		try {
			Dispatcher dispatcher=context.getService().getDispatcher();
			Handler handler=dispatcher.dispatch(context);
			Object response=handler.handle(context);
			if(response!=null){
				Sender sender=context.getService().getTransportFactory().getSender(context);
				sender.send(context,conn.getOutputStream(),response);
			}
			else {
				//如果handleAsync标记为true，则handle依赖于sender将返回值发送出去，这时不应该提示无返回。
				if(!context.getService().isHandleAsync()){
					String msg=sm.getString("worker.info.no.response",args);
					logger.info(msg);
				}
			}
		} catch(Throwable e){
			try {
				String msg=sm.getString("worker.error",args);
				logger.error(msg,e);
			} finally {
				// Sits in finally so the close decision still runs if building or logging the
				// message throws.
				if((!context.getService().isPersistent())&&(!context.getService().isHandleAsync())){
					conn.close();
				}
			}
			// Returning here keeps the close below from running a second time after a failure.
			return;
		}
		//如果handleAsync标记为true，则handle依赖于sender将返回值发送出去，这时不应该关闭，等待Sender线程将其关闭才是。
		if((!context.getService().isPersistent())&&(!context.getService().isHandleAsync())){
			conn.close();
		}
	}


}
