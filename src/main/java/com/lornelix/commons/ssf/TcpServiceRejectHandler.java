/*
 * Adapts the backport ThreadPoolExecutor's rejection callback into typed overloads for TcpAcceptor
 * and TcpWorker tasks. Any other Runnable is dropped without logging. DefaultRejectHandler closes
 * the client connection when an acceptor is rejected. It closes the connection for a rejected
 * worker only when the service is not persistent.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;

import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 当任务队列满时拒绝的策略
 *
 */
public abstract class TcpServiceRejectHandler implements RejectedExecutionHandler{
	protected final Log logger = LogFactory.getLog(getClass());
	protected StringManager sm=StringManager.getManager(this.getClass());

	/**
	 * Declared final so subclasses can only customise the typed overloads, not the routing.
	 * TcpAcceptor is tested before TcpWorker.
	 */
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if(r instanceof TcpAcceptor){
			TcpAcceptor acceptor=(TcpAcceptor)r;
			rejectedExecution(acceptor,executor);
		}
		else if(r instanceof TcpWorker){
			TcpWorker worker=(TcpWorker)r;
			rejectedExecution(worker,executor);
		}
	}
	
	protected abstract void rejectedExecution(TcpAcceptor acceptor, ThreadPoolExecutor executor);
	
	protected abstract void rejectedExecution(TcpWorker worker, ThreadPoolExecutor executor);
	
	public static class DefaultRejectHandler extends TcpServiceRejectHandler{
		
		protected void rejectedExecution(TcpAcceptor acceptor, ThreadPoolExecutor executor){
			//服务端线程达到最大，服务端无法再接收连接，采取关闭连接的方式。
			TcpConnection conn=acceptor.getConnection();
			// If the acceptor has no connection, nothing is logged or closed.
			if(conn!=null){
				// The message arguments are, in order: the executor's active thread count, the
				// remote address and the port, all as strings.
				Object[] args={String.valueOf(executor.getActiveCount()), conn.getRemoteAddress(), String.valueOf(conn.getPort())};
				logger.warn(sm.getString("tcpserver.reject.conection",args));
				conn.close();
			}
		}

		protected void rejectedExecution(TcpWorker worker, ThreadPoolExecutor executor){
			//客户端线程达到最大值：记录警告，非长连接时关闭连接。
			logger.warn(sm.getString("tcpclient.reject.task"));
			ServiceContext context=worker.getServiceContext();
			// For persistent services the connection stays open even though this request was not
			// run.
			if(!context.getService().isPersistent()){
				context.getAcceptor().getConnection().close();
			}
		}

	}

}
