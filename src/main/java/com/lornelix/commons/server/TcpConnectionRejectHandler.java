/*
 * Called by the thread pool when it refuses a task. A refused client connection is logged with the
 * active thread count and the client address, and its socket is closed. A refused request handler
 * is only logged, so that request gets no response.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.NetUtil;

import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpConnectionRejectHandler implements RejectedExecutionHandler {
	private Log logger = LogFactory.getLog(getClass());

	private StringManager sm = StringManager.getManager(getClass());

	public void rejectedExecution(Runnable runnable, ThreadPoolExecutor exec) {

		// Runnables of any other type are ignored without logging.
		if (runnable instanceof TcpClientThread) {
			TcpClientThread clientThread = (TcpClientThread) runnable;
			Socket socket = clientThread.getSocket();
			if (socket != null) {
				Object[] args = { String.valueOf(exec.getActiveCount()),
						socket.getInetAddress().getHostAddress(),
						String.valueOf(socket.getPort()) };
				logger.warn(sm.getString("tcpserver.reject.conection", args));
				NetUtil.closeSocketQuietly(socket, true, true);
			}
		} else if (runnable instanceof TcpClientThread.HandlerThread) {
			logger.warn(sm.getString("tcpclient.reject.task"));
		}
	}
}
