/*
 * Reads messages from one client connection until the service stops or the socket closes, turning
 * each into a Message on the service's receive queue. Each pass builds a context, reads with the
 * transport factory's Receiver, and converts with the MessageConverter; when no converter is set,
 * it wraps the raw object in a plain Message. Receive failures and read timeouts are logged and
 * retried. Any other error closes the connection, which also ends the TcpClientSendWorker loop on
 * the same connection.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.IOUtil;

import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpClientRecvWorker implements Runnable {
	protected final StringManager sm = StringManager.get(getClass());
	protected final Log logger = LogFactory.getLog(getClass());

	private TcpClientService daemon;
	private TcpConnection conn;

	public TcpClientRecvWorker(TcpClientService daemon, TcpConnection conn) {
		this.daemon = daemon;
		this.conn = conn;
	}

	public void run() {
		InputStream in = null;
		try {
			in = conn.getInputStream();
		} catch (Exception e) {
			// Without an input stream, the worker closes the connection and exits before entering
			// the loop.
			conn.close();
			return;
		}

		try {
			ServiceContextFactory scf = daemon.getServiceContextFactory();
			TransportFactory tf = daemon.getTransportFactory();
			MessageQueue queue = daemon.getRecvQueue();
			MessageConverter converter = daemon.getMessageConverter();

			String serviceName = daemon.getName();
			String remoteAddress = conn.getRemoteAddress();
			int remotePort = conn.getPort();

			while (daemon.isRunning() && !conn.isClosed()) {
				try {
					// 获取上下文
					ServiceContext context = scf.getServiceContext(this);
					context.setAttribute(conn);
					context.setLocalAddress(conn.getLocalAddress());
					context.setLocalPort(conn.getLocalPort());
					context.setClientAddress(remoteAddress);
					context.setClientPort(remotePort);
					context.setAttribute(this);
					context.setServiceName(serviceName);

					// 获取接收器
					Receiver receiver = tf.getReceiver(context);
					// 接收数据
					Object obj = receiver.receive(context, in);
					// A null receive result is skipped, and so is a null conversion result below;
					// nothing is queued for either.
					if (obj == null)
						continue;
					context.setMessage(obj);

					// 将接收到的数据转换成消息对象
					Message msg = null;
					if (converter == null) {
						msg = new Message();
						// Without a converter, the message id is taken from the context and the
						// raw received object becomes the body.
						msg.setID(context.getId());
						msg.setContext(context);
						msg.setBody(obj);
					} else {
						msg = converter.toMessage(context, obj);
					}
					if (msg == null)
						continue;

					queue.send(msg);

				} catch (Exception e) {
					Object[] args = { serviceName, remoteAddress,
							"" + remotePort, e.getMessage() };
					logger.error(sm.getString(
							"tcpclient.worker.receive.error", args));
					// A SocketTimeoutException comes from the receive timeout that
					// TcpClientService sets on the socket, so an idle connection stays open.
					if (e instanceof ReceiveException
							|| e instanceof SocketTimeoutException) {
						continue;
					} else {
						conn.close();
						break;
					}
				}
			}

		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		} finally {
			IOUtil.closeQuietly(in);
			// TcpConnection.close returns early on a closed socket, so closing here after the
			// catch block's close is harmless.
			conn.close();
			
		}
	}
}
