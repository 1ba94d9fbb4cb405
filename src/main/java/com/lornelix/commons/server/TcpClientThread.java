/*
 * Serves one accepted client socket. It reads request packets through the handler factory,
 * attaches the connection details and passes each one to a HandlerThread, which builds and sends
 * the response. The socket, executor, pool, server thread and mode flags are set through setters
 * before run. In non-persistent mode one request is handled on this thread and the loop ends. In
 * persistent mode requests go to the executor until the server stops or an I/O error occurs. The
 * socket is closed when run ends.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.MyException;
import com.lornelix.commons.StringManager;
import com.lornelix.commons.comm.BadPacketHeaderException;
import com.lornelix.commons.comm.Handler;
import com.lornelix.commons.comm.HandlerContext;
import com.lornelix.commons.comm.HandlerFactory;
import com.lornelix.commons.comm.IllegalRequestException;
import com.lornelix.commons.comm.Packet;
import com.lornelix.commons.comm.PacketHeader;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.io.BlockingOutputStream;
import com.lornelix.commons.util.NetUtil;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 接收客户连接。
 * 
 */
public class TcpClientThread implements Runnable, Cloneable {
	protected ExecutorService exec;

	protected TcpServerThread serverThread;

	protected Socket socket;

	/**
	 * Pool of sockets to the same client address, written through only when persistentConnection
	 * and useSocketPool are both set.
	 */
	protected SocketPool socketPool;

	protected Log logger = LogFactory.getLog(getClass());

	protected boolean persistentConnection = false;

	protected boolean useSocketPool = false;

	protected String serviceName;

	protected HandlerFactory factory;

	public TcpClientThread() {
	}

	public TcpClientThread(String serviceName, HandlerFactory handlerFactory) {
		this.serviceName = serviceName;
		this.factory = handlerFactory;
	}

	/**
	 * Delegates to the server thread, so serverThread must be set before run in persistent mode.
	 */
	protected boolean stopping() {
		return serverThread.isStop();
	}

	/**
	 * The copy keeps only the service name and handler factory; socket, executor, pool, server
	 * thread and flags must be set again on each clone.
	 */
	public Object clone() {
		return new TcpClientThread(serviceName, factory);
	}

	public void run() {
		StringManager sm = StringManager.getManager(getClass());
		String remoteAddress = socket.getInetAddress().getHostAddress();
		String errMsg = null;
		try {
			OutputStream out;
			// The response stream is chosen once per connection and shared by all of its handlers.
			if (persistentConnection && useSocketPool)
				out = new SocketPoolOutputStream(socket, socketPool);
			else
				out = new BlockingOutputStream(socket.getOutputStream());
			while (true) {
				errMsg = null;
				try {
					// The header is read first because the factory needs it to create the packet
					// that then reads the body.
					InputStream in = new BlockingInputStream(socket
							.getInputStream());
					Packet request;
					PacketHeader header = factory.createHeader();
					header.receive(in);
					request = factory.createPacket(header);
					request.setHeader(header);
					request.receiveBody(in);

					HandlerContext context = new HandlerContext();
					context.setClientAddress(socket.getInetAddress());
					context.setClientPort(socket.getPort());
					context.setLocalAddress(socket.getLocalAddress());
					context.setLocalPort(socket.getLocalPort());
					context.setServiceName(serviceName);

					HandlerThread handlerThread = new HandlerThread(factory, context, request, 
							out);
					// Persistent connections hand the request to the executor so the next one can
					// be read at once; otherwise it is handled inline.
					if (persistentConnection)
						exec.execute(handlerThread);
					else
						handlerThread.run();

				} catch (BadPacketHeaderException e) {
					errMsg = sm.getString("tcpclient.err.bad.request",
							serviceName, remoteAddress, e.getMessage());
				} catch (IllegalRequestException e) {
					errMsg = sm.getString("tcpclient.err.illegal.request",
							serviceName, remoteAddress, e.getMessage());
				} catch (MyException e) {
					errMsg = sm.getString("tcpclient.err.expected",
							serviceName, remoteAddress, e.getMessage());
				} catch (SocketTimeoutException e) {
					// do nothing
				}
				// A read timeout leaves errMsg null, so nothing is logged; in persistent mode the
				// loop reads again, which also rechecks stopping.
				if (errMsg != null)
					logger.error(errMsg);
				// Non-persistent connections leave after one pass, even after a bad packet or a
				// timeout.
				if (persistentConnection && !stopping())
					continue;
				else
					break;
			}
		} catch (IOException e) {
			// Any IOException ends the connection in either mode; it is logged without a stack
			// trace.
			logger.error(sm.getString("tcpclient.err.io", serviceName,
					remoteAddress, e.getMessage()));
		} catch (Exception e) {
			logger.error(sm.getString("tcpclient.err.unexpected", serviceName,
					remoteAddress), e);
		} catch (Throwable e) {
			logger.fatal(sm.getString("tcpclient.err.fatal", serviceName,
					remoteAddress), e);
		} finally {
			try {
				// Logging has its own try, so a failure here cannot skip closing the socket.
				if (logger.isDebugEnabled()) {
					Object[] args = { socket.getInetAddress().getHostAddress(),
							String.valueOf(socket.getPort()) };
					logger.debug(sm.getString("tcpclient.info.close", args));
				}
			} catch (Exception e) {
			}
			NetUtil.closeSocketQuietly(socket);
		}

	}

	public void setExecutorService(ExecutorService exec) {
		this.exec = exec;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setSocketPool(SocketPool socketPool) {
		this.socketPool = socketPool;
	}

	public void setServerThread(TcpServerThread serverThread) {
		this.serverThread = serverThread;
	}

	public void setPersistentConnection(boolean persistentConnection) {
		this.persistentConnection = persistentConnection;
	}

	public void setUseSocketPool(boolean useSocketPool) {
		this.useSocketPool = useSocketPool;
	}

	public Socket getSocket() {
		return socket;
	}

	// static inner class, do the Handle process and send response.
	public static class HandlerThread implements Runnable {
		private Log logger = LogFactory.getLog(TcpClientThread.class);

		private StringManager sm = StringManager
				.getManager(TcpClientThread.class);

		private HandlerFactory factory;

		private HandlerContext context;

		private Packet request;

		private OutputStream out;

		private String serviceName;

		private String remoteAddress;

		/**
		 * Service name and client address are read from the context here, so the context must
		 * already carry both.
		 */
		public HandlerThread(HandlerFactory factory, HandlerContext context,
				Packet request, OutputStream out) {
			this.factory = factory;
			this.context = context;
			this.request = request;
			this.out = out;

			serviceName = context.getServiceName();
			remoteAddress = context.getClientAddress().getHostAddress();
		}

		/**
		 * The factory picks a handler for the request. A null response is logged as an error and
		 * not sent. Exceptions are logged, not rethrown, so a failing request does not end an
		 * inline connection loop.
		 */
		public void run() {
			String errMsg = null;
			try {
				Handler handler = factory.createHandler(request);
				Packet response = handler.handle(request, context);
				if (response != null)
					response.send(out);
				else
					errMsg = sm.getString("tcpclient.err.empty.response",
							serviceName, remoteAddress);
			} catch (IllegalRequestException e) {
				errMsg = sm.getString("tcpclient.err.illegal.request",
						serviceName, remoteAddress, e.getMessage());
			} catch (MyException e) {
				errMsg = sm.getString("tcpclient.err.expected", serviceName,
						remoteAddress, e.getMessage());
			} catch (Exception e) {
				errMsg = sm.getString("tcpclient.err.expected", serviceName,
						remoteAddress, e.getMessage());
			} finally {
				if (errMsg != null)
					logger.error(errMsg);
			}
		}
	}
}
