/*
 * Serves one accepted connection. Each pass builds a ServiceContext, reads one message with the
 * service's Receiver, and hands it to a TcpWorker on the service's worker executor. Persistent
 * services repeat while the service runs; non-persistent ones read one message and leave closing
 * to the worker. SocketException and EOFException end the loop, ReceiveException is logged and the
 * loop continues, and a read timeout ends only a non-persistent connection. Any other failure
 * reaches the outer catch, and the finally block closes the connection unless a worker took it
 * over.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;

import java.io.EOFException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 监听接口，使用线程池分发任务
 */
public class TcpAcceptor implements Runnable {

	protected TcpConnection connection;
	protected TcpService service;

	protected final StringManager sm = StringManager.get(TcpAcceptor.class);
	protected final Log logger = LogFactory.getLog(getClass());

	public TcpAcceptor() {

	}

	public TcpConnection getConnection() {
		return connection;
	}

	public void setConnection(TcpConnection connection) {
		this.connection = connection;
	}

	public TcpService getService() {
		return service;
	}

	public void setService(TcpService service) {
		this.service = service;
	}

	public void run() {
		String rip = "";// 远程IP
		String rport = ""; // 远程端口
		String serviceName = service.getName();
		boolean persistent = service.isPersistent();
		// Cleared once a message goes to a worker on a non-persistent service, so the finally
		// block leaves that socket open for the worker.
		boolean closeConnByAcceptor = true;
		try {
			// 获取远程IP和端口号
			rip = connection.getRemoteAddress();
			rport = String.valueOf(connection.getPort());
			// 获取数据传送工厂
			TransportFactory factory = service.getTransportFactory();
			// The label lets the catch blocks leave the do-while from inside the inner try.
			outterloop: do {
				try {
					// 生成上下文并设置上下文数据
					InputStream in = connection.getInputStream();
					// A fresh context per message gives each worker its own copy of the message
					// and connection details.
					ServiceContext context = getService()
							.getServiceContextFactory().getServiceContext(this);
					context.setClientAddress(connection.getRemoteAddress());
					context.setClientPort(connection.getPort());
					context.setLocalAddress(connection.getLocalAddress());
					context.setLocalPort(connection.getLocalPort());
					context.setServiceName(serviceName);
					context.setService(getService());
					context.setAcceptor(this);

					// 数据接收器
					Receiver receiver = factory.getReceiver(context);

					// 接收数据
					Object obj = receiver.receive(context, in);

					// 数据处理
					if (obj != null) {
						context.setMessage(obj);
						TcpWorker worker = new TcpWorker(context);
						getService().getWorkerExecutor().execute(worker);
						// 如果是短连接,由Worker处理连接关闭
						if(!persistent) {
							closeConnByAcceptor = false;
						}
					} else { // 接收不到数据,交出CPU运行时间
						// A null message on a persistent connection pauses briefly so the loop
						// does not spin.
						Thread.sleep(10L);
					}
					
				} catch (SocketTimeoutException ste) {
					// 如果是短连接，记录输出后退出
					if (!persistent) {
						// Only non-persistent connections stop on a read timeout; persistent ones
						// fall through and wait for the next message.
						Object[] args = {serviceName, rip, rport};
						logger.warn(sm.getString("acceptor.receive.timeout",
								args));
						break outterloop;
					}
				} catch (SocketException se) {
					Object[] args = { serviceName, rip, rport, se.getMessage() };
					logger.warn(sm.getString("acceptor.receive.error", args));
					break outterloop;
				} catch (EOFException eofe) {
					Object[] args = { serviceName, rip, rport,
							eofe.getMessage() };
					logger.warn(sm.getString("acceptor.receive.error", args));
					break outterloop;
				} catch (ReceiveException re) {
					// Not a break: a persistent connection tries the next message, and a
					// non-persistent one exits through the while condition.
					Object[] args = { serviceName, rip, rport, re.getMessage() };
					logger.warn(sm.getString("acceptor.receive.error", args));
				}
			} while (persistent && service.isRunning());
		} catch (Throwable t) {
			Object[] args = { serviceName, rip, rport, t.getMessage() };
			// The stack trace is logged only when debug logging is on, to keep error logs short.
			if(logger.isDebugEnabled()) {
				logger.error(sm.getString("acceptor.receive.error", args), t);
			} else {
				logger.error(sm.getString("acceptor.receive.error", args));
			}
		} finally {
			if(closeConnByAcceptor) {
				connection.close();
			}
		}
	}
}
