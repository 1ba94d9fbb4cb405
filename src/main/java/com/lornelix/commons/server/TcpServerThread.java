/*
 * Accepts TCP connections on one address and port and gives each accepted socket to its own clone
 * of a client handler, run on a bounded thread pool. tryBindPort can probe the port beforehand;
 * run then loops through init, accept and onAccept until stop sets the volatile flag. After an I/O
 * error the loop closes the listener, drains the pool and starts again with a new pool, unless no
 * client was ever accepted, in which case run returns. The pool and listener socket are shared
 * between run and onAccept.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.NetUtil;

import edu.emory.mathcs.backport.java.util.concurrent.BlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ScheduledExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.SynchronousQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TCP Server Thread
 */
public class TcpServerThread implements Runnable {

	/**
	 * Written by stop from another thread and read by the accept loop, so it is volatile.
	 */
	protected volatile boolean				stopping		= false;
	protected boolean						keepAlive		= false;
	protected boolean						persistentConnection	= false;
	protected boolean						useSocketPool	= false;

	protected Log							logger			= LogFactory.getLog(this
																	.getClass());
	protected ScheduledExecutorService		scheduler		= Executors
																	.newScheduledThreadPool(1);
	protected TcpConnectionManager			connManager		= new TcpConnectionManager();
	protected StringManager					sm				= StringManager
																	.getManager(this
																			.getClass());
	protected String						serverName;

	protected int							port;
	protected InetAddress					bindAddr;
	protected ServerSocket					serverSocket;
	protected int							timeout;
	protected TcpClientThread			clientHandler;
	protected int							maxConnection;
	protected ExecutorService				exec;

	protected int							soLinger;

	public TcpServerThread(String serverName, String bindAddr, int port,
			int timeout, int maxConnection, TcpClientThread clientHandler,
			boolean persistentConnection, boolean useSocketPool,
			boolean keepAlive, int soLinger) throws IOException {
		this.serverName = serverName;
		this.port = port;
		this.bindAddr = InetAddress.getByName(bindAddr);
		this.serverSocket = null;
		this.timeout = timeout;
		this.clientHandler = clientHandler;
		// Kept at 10 or more because the pool's core size is 10 and its maximum may not be lower:
		// 4 becomes 10, 50 stays 50.
		this.maxConnection = maxConnection > 10 ? maxConnection : 10;
		// A SynchronousQueue holds no tasks, so each execute hands the task to an idle worker or a
		// new thread, up to maxConnection threads; past that the reject handler gets it. Threads
		// above the core 10 end after 10 idle minutes.
		BlockingQueue queue = new SynchronousQueue();
		RejectedExecutionHandler rejectHandler = new TcpConnectionRejectHandler();
		this.exec = new ThreadPoolExecutor(10, this.maxConnection, 10,
				TimeUnit.MINUTES, queue, rejectHandler);

		this.persistentConnection = persistentConnection;
		this.useSocketPool = useSocketPool;
		this.keepAlive = keepAlive;
		this.soLinger = soLinger;
	}

	public TcpServerThread(String serverName, String bindAddr, int port,
			int timeout, int maxConnection, TcpClientThread clientHandler)
			throws IOException {
		this(serverName, bindAddr, port, timeout, maxConnection, clientHandler,
				false, false, false, -1);
	}

	protected void init() throws IOException {
		// The backlog is twice the connection limit, for example 20 for a limit of 10.
		serverSocket = new ServerSocket(port, maxConnection * 2, bindAddr);
		// The 50 ms accept timeout lets the loop recheck stopping about that often.
		serverSocket.setSoTimeout(50);
		Object[] args = new Object[] { serverName,
				bindAddr.getHostAddress(), String.valueOf(port) };
		if (persistentConnection) {
			logger.info(sm.getString(
					"tcpserver.listener.started.persistent", args));
		} else {
			logger.info(sm.getString("tcpserver.listener.started",
					args));
		}
	}

	/**
	 * Binds a throwaway unconnected socket to the listener's address and port and always closes
	 * it, so success only means the port was free at that moment. A BindException, or a
	 * SocketException whose message contains JVM_BIND, becomes a port-in-use BindException; any
	 * other failure is logged and rethrown as an IOException.
	 */
	public void tryBindPort() throws IOException {
		Socket socket = null;
		try {
			socket = new Socket();
			socket.setReuseAddress(true); // connections in TIME_WAIT on the port are no listener; a listener still fails the bind
			socket.bind(new InetSocketAddress(bindAddr.getHostAddress(), port));
		} catch (IOException e) {
			Object[] args = new Object[] { serverName,
					bindAddr.getHostAddress(), String.valueOf(port) };
			if (e instanceof BindException) {
				throw new BindException(sm.getString(
						"tcpserver.listener.port.inuse", args));
			}
			if (e instanceof SocketException
					&& e.getMessage().toUpperCase().indexOf("JVM_BIND") > 0) {
				throw new BindException(sm.getString(
						"tcpserver.listener.port.inuse", args));
			}
			String msg = sm.getString("tcpserver.listener.bind.error", args);
			logger.error(msg, e);
			throw new IOException(msg);
		} finally {
			NetUtil.closeSocketQuietly(socket);
		}
	}

	public void firstInit() throws IOException {
		tryBindPort();
	}

	public void run() {
		stopping = false;
		boolean isFirstTime = true;
		while (!stopping) {
			try {
				if (exec.isShutdown()) // the pool of the last pass was shut down: a restart needs a new one
					exec = new ThreadPoolExecutor(10, maxConnection, 10, TimeUnit.MINUTES, new SynchronousQueue(), new TcpConnectionRejectHandler());
				init();
				while (!stopping) {
					Socket socket = null;
					try {
						// isFirstTime turns false only once a real client has been accepted.
						socket = serverSocket.accept();
						if (isFirstTime) {
							isFirstTime = false;
						}
					} catch (SocketTimeoutException e) {
					}
					if (null != socket) {
						onAccept(socket);
					}
				}
			} catch (IOException e) {
				Object[] args = new Object[] { serverName,
						bindAddr.getHostAddress(), String.valueOf(port) };
				if (e instanceof BindException) {
					logger.error(sm.getString(
							"tcpserver.listener.port.inuse", args), e);
				} else if (e instanceof SocketException
						&& e.getMessage().toUpperCase()
								.indexOf("JVM_BIND") >= 0) {
					logger.error(sm.getString(
							"tcpserver.listener.port.inuse", args), e);
				} else {
					logger.error(sm.getString("tcpserver.listener.error",
							args), e);
				}
				// A failure before any client was accepted ends the thread; after that the outer
				// loop rebinds and retries.
				if (isFirstTime)
					return;
				else
					continue;
			} catch (Throwable t) {
				logger.fatal(sm
						.getString("tcpserver.listener.fatal", serverName),
						t);
				continue;
			} finally {
				// Each pass ends by closing the listener, then draining the pool: shutdown, a wait
				// of up to 2 × timeout ms (60 s for a 30000 ms timeout), then shutdownNow.
				try {
					if (null != serverSocket)
						serverSocket.close();
				} catch (IOException e) {
				}
				try {
					exec.shutdown();
					exec.awaitTermination(timeout * 2, TimeUnit.MILLISECONDS);
					exec.shutdownNow();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * Sets socket options, then configures a cloned handler with the socket, this server and the
	 * connection flags, and submits it to the pool.
	 */
	protected void onAccept(Socket socket) {
		if (logger.isDebugEnabled()) {
			Object[] args = new Object[] { socket.getInetAddress().getHostAddress(),
					String.valueOf(socket.getPort()), socket.getLocalAddress()
							.getHostAddress(),
					String.valueOf(socket.getLocalPort()) };
			logger.debug(sm.getString(
					"tcpserver.connected.with.client", args));
		}
		try {
			socket.setKeepAlive(keepAlive);
			socket.setSoTimeout(timeout);
			// Zero or a negative value, such as the -1 the short constructor passes, leaves
			// SO_LINGER unchanged.
			if (soLinger > 0)
				socket.setSoLinger(true, soLinger);
			// each connection is served by its own copy of the handler
			TcpClientThread thread = (TcpClientThread)clientHandler.clone();
			thread.setSocket(socket);
			thread.setServerThread(this);
			thread.setPersistentConnection(persistentConnection);
			thread.setUseSocketPool(useSocketPool);
			// Only persistent connections get the executor, and with pooling on also the
			// SocketPool that connManager returns for this socket.
			if (persistentConnection) {
				thread.setExecutorService(exec);
				if (useSocketPool) {
					SocketPool socketPool = connManager.addSocket(socket);
					thread.setSocketPool(socketPool);
				}
			}

			exec.execute(thread);
		} catch (SocketException e) {
			logger.error("client.socket.exception", e);
			NetUtil.closeSocketQuietly(socket);
		} catch (Exception e) {
			logger.error("handle.socket.exception", e);
			NetUtil.closeSocketQuietly(socket);
		}
	}

	public void stop() {
		this.stopping = true;
	}

	public boolean isStop() {
		return stopping;
	}

    public String getServerName() {
        return serverName;
    }

}
