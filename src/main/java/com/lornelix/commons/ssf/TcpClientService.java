/*
 * Keeps up to connectionNum outgoing TCP connections to host:port on its own daemon thread. It
 * opens a new connection whenever the connection group is below that count and checks again once a
 * second otherwise. Each new connection gets a TcpClientSendWorker if a send queue is set and a
 * TcpClientRecvWorker if a receive queue is set; both run on the pool built in init. start
 * launches the thread, run calls init, and stop only clears the running flag, which the loop and
 * the workers check before finishing. The pool is then shut down with up to a minute's wait.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.StringManager;
import com.lornelix.commons.util.TcpUtil;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpClientService implements Runnable, Lifecycle {

	/**
	 * Shared by all instances, so each service thread gets a distinct name: TcpClient-1,
	 * TcpClient-2, and so on.
	 */
	protected static final AtomicInteger seq = new AtomicInteger(1);
	protected final String threadName = "TcpClient-" + seq.getAndIncrement();
	protected final StringManager sm = StringManager.get(getClass());
	protected final Log logger = LogFactory.getLog(getClass());
	protected ExecutorService workerExecutor; // 工作线程池
	protected TcpConnectionGroup connectionGroup;
	

	protected String name = "TcpClient";
	/**
	 * volatile because stop sets it from another thread while the service thread and the workers
	 * read it.
	 */
	protected volatile boolean running = false;
	protected String host = "127.0.0.1";
	protected int port = 9500;
	/**
	 * Both timeouts are in milliseconds; the receive timeout becomes each socket's SO_TIMEOUT.
	 */
	protected int connectTimeout = 10 * 1000; // 连接超时时间
	protected int receiveTimeout = 30 * 1000; // 接收超时时间
	/**
	 * Target number of connections open at once.
	 */
	protected int connectionNum = 1;

	protected ServiceContextFactory serviceContextFactory = new DefaultServiceContextFactory(); // 服务上下文工厂
	protected TransportFactory transportFactory; // 数据传送工厂
	/**
	 * init requires at least one of the two queues to be set.
	 */
	protected MessageQueue sendQueue; // 发送线程取数据的队列，可以为空
	protected MessageQueue recvQueue; // 接收线程放数据的队列
	protected MessageConverter messageConverter;

	public TcpClientService() {
	}

	public void run() {
		// Set before init, so a failing init reports itself by resetting the flag before
		// returning.
		setRunning(true);

		try {
			init();
		} catch (Exception e) {
			setRunning(false);
			logger.error("Init error!!!", e);
			return;
		}

		try {
			// 本机作为客户端发起连接
			while (running) {
				try {
					if (connectionGroup.size() < connectionNum) {
						try {
							// 连接远程服务
							Socket socket = TcpUtil.connect(host, port,
									connectTimeout);
							// Bounds each blocking read, so a receive worker wakes at least every
							// receiveTimeout to check whether the service is still running.
							socket.setSoTimeout(receiveTimeout);
							// 生成连接
							TcpConnection conn = new TcpConnection(socket);
							connectionGroup.add(conn);
							// 生成连接工作线程
							TcpClientSendWorker sendWorker = new TcpClientSendWorker(
									this, conn);
							TcpClientRecvWorker recvWorker = new TcpClientRecvWorker(
									this, conn);
							// A worker whose queue is null is never started, but the connection
							// still counts toward connectionNum.
							if (sendQueue != null)
								workerExecutor.submit(sendWorker);
							if (recvQueue != null)
								workerExecutor.submit(recvWorker);
						} catch (Exception e) {
							logger.error("TcpConnection init failed!!!", e);
						}
						// Skips the one-second sleep, so after a failed connect the next attempt
						// starts at once, limited only by connectTimeout.
						continue;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the connect loop and goes straight to shutdown.
					break;
				}
			}
		} catch (Exception e) {
			logger.error("TcpClientDaemon error!!!", e);
		} finally {
			setRunning(false);
			if (workerExecutor != null) {
				try {
					workerExecutor.shutdown();
					// Waits up to 60 seconds for workers to see the cleared flag or a closed
					// socket, then shutdownNow interrupts any still running.
					workerExecutor.awaitTermination(60,
							TimeUnit.SECONDS);
				} catch (Exception e) {
					logger.error("Shutdown workerExecutor error!!!", e);
				} finally {
					workerExecutor.shutdownNow();
					workerExecutor = null;
				}
			}
		}
	}

	/**
	 * Listeners are not stored: add and remove do nothing, and find returns an empty array.
	 */
	public void addLifecycleListener(LifecycleListener listener) {
	}

	public void destroy() throws LifecycleException {
		// Only clears the running flag, like stop; the pool is shut down by the service thread
		// when its loop ends.
		stop();
	}

	public LifecycleListener[] findLifecycleListeners() {
		return new LifecycleListener[0];
	}

	public void init() throws LifecycleException {
		if (sendQueue == null && recvQueue == null) {
			throw new IllegalStateException("sendQueue and recvQueue is null");
		}
		if (connectionGroup == null)
			connectionGroup = new TcpConnectionGroup();
		// Core size is two threads per connection, one sender and one receiver; connectionNum 4
		// gives 8 core threads and a maximum of max(32, 8) = 32. Tasks beyond the running threads
		// wait in the unbounded queue.
		workerExecutor = new ThreadPoolExecutor(connectionNum * 2, // 核心线程数
				Math.max(32, connectionNum * 2), 10L, TimeUnit.MINUTES, // 非核心线程数的最长空闲(存活)时间
				new LinkedBlockingQueue(),
				new TcpServiceThreadFactory(threadName + "-worker-"),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public void removeLifecycleListener(LifecycleListener listener) {
	}

	public void start() throws LifecycleException {
		// No-op while the service is already running.
		if (!isRunning()) {
			Thread thread = new Thread(this);
			thread.setName(threadName);
			// A daemon thread does not keep the JVM alive on its own.
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop() throws LifecycleException {
		// The connect loop notices within about a second; workers notice after their current read
		// or queue wait.
		setRunning(false);
	}

	public boolean isRunning() {
		return running;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReceiveTimeout() {
		return receiveTimeout;
	}

	public void setReceiveTimeout(int receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}

	public int getConnectionNum() {
		return connectionNum;
	}

	public void setConnectionNum(int connectionNum) {
		this.connectionNum = connectionNum;
	}

	public ServiceContextFactory getServiceContextFactory() {
		return serviceContextFactory;
	}

	public void setServiceContextFactory(
			ServiceContextFactory serviceContextFactory) {
		this.serviceContextFactory = serviceContextFactory;
	}

	public TransportFactory getTransportFactory() {
		return transportFactory;
	}

	public void setTransportFactory(TransportFactory factory) {
		this.transportFactory = factory;
	}

	public MessageQueue getSendQueue() {
		return sendQueue;
	}

	public void setSendQueue(MessageQueue queue) {
		this.sendQueue = queue;
	}

	public MessageQueue getRecvQueue() {
		return recvQueue;
	}

	public void setRecvQueue(MessageQueue queue) {
		this.recvQueue = queue;
	}

	public MessageConverter getMessageConverter() {
		return messageConverter;
	}

	public void setMessageConverter(MessageConverter messageConverter) {
		this.messageConverter = messageConverter;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
