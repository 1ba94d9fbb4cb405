/*
 * Takes messages from the service's send queue and writes them to one client connection until the
 * service stops or the socket closes. Each message becomes a wire object through the
 * MessageConverter, or its body is used when no converter is set. The object is then written with
 * the Sender the transport factory gives for the message's own context. Any send error closes the
 * connection, which also ends the paired receive worker.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.IOUtil;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpClientSendWorker implements Runnable {
	protected final StringManager sm = StringManager.get(getClass());
	protected final Log logger = LogFactory.getLog(getClass());

	private TcpClientService daemon;
	private TcpConnection conn;

	public TcpClientSendWorker(TcpClientService daemon, TcpConnection conn) {
		this.daemon = daemon;
		this.conn = conn;
	}

	public void run() {

		OutputStream out = null;
		try {
			// Without an output stream, the worker closes the connection and exits at once.
			out = conn.getOutputStream();
		} catch (Exception e) {
			conn.close();
			return;
		}

		try {
			TransportFactory tf = daemon.getTransportFactory();
			MessageQueue queue = daemon.getSendQueue();
			MessageConverter converter = daemon.getMessageConverter();

			String serviceName = daemon.getName();
			String remoteAddress = conn.getRemoteAddress();
			int remotePort = conn.getPort();

			while (daemon.isRunning() && !conn.isClosed()) {
				try {
					// A null result loops back, so the running and closed checks are made again
					// between waits.
					Message msg = queue.receive(1000);
					if (msg == null)
						continue;
					Object obj = null;
					if (converter == null)
						obj = msg.getBody();
					else
						obj = converter.fromMessage(msg.getContext(), msg);
					// Messages that convert to null are dropped without being sent.
					if (obj == null)
						continue;
					// 获取上下文
					ServiceContext context = msg.getContext();
					// 获取发送器
					Sender sender = tf.getSender(context);
					// 发送数据
					sender.send(context, out, obj);

				} catch (Exception e) {
					Object[] args = { serviceName, remoteAddress,
							"" + remotePort, e.getMessage() };
					logger.error(sm.getString("tcpclient.worker.send.error",
							args));
					// Unlike the receive side, every send error is treated as fatal for the
					// connection.
					conn.close();
					break;
				}
			}

		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		} finally {
			IOUtil.closeQuietly(out);
			conn.close();
		}
	}
}
