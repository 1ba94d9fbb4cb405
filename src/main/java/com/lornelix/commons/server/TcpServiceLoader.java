/*
 * Starts and stops a set of TcpServerThread instances as one service, each on its own thread in a
 * shared ThreadGroup. onStart probes every port before starting any thread; onStop signals every
 * server, then joins each thread. All three lifecycle methods are synchronized, and the running
 * flag makes repeated starts or stops do nothing. serverThreadSet must be set before onStart.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.ServerRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpServiceLoader implements AdminEventListener {

	protected Log logger = LogFactory.getLog(this.getClass());

	protected TcpServerThread adminThread;

	protected Set serverThreadSet;

	protected ThreadGroup threadGroup;

	protected String serviceName;

	protected volatile boolean running = false;

	protected Set serverThreadWrapperSet = new HashSet();

	public TcpServerThread getAdminThread() {
		return adminThread;
	}

	public Set getServerThreadSet() {
		return serverThreadSet;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setAdminThread(TcpServerThread adminThread) {
		this.adminThread = adminThread;
	}

	public void setServerThreadSet(Set serverThreadSet) {
		this.serverThreadSet = serverThreadSet;
	}

	public void setServiceName(String serverName) {
		this.serviceName = serverName;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Stops the service, pauses three seconds, then stops the admin thread, which must have been
	 * set.
	 */
	public synchronized void onExit() {
		onStop();
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}
		adminThread.stop();
		logger.info(serviceName + " exit ok.");
	}

	public synchronized void onStart() {
		if (!running) {
			// The group is created once and reused on restart; a null or blank name becomes
			// TcpServiceLoader.
			if (threadGroup == null) {
				if (serviceName == null || serviceName.trim().length() == 0) {
					serviceName = "TcpServiceLoader";
				}
				threadGroup = new ThreadGroup(serviceName);
			}
			
			// The first port that fails to bind throws ServerRuntimeException before any thread
			// starts, and running stays false.
			Iterator waittingIter = serverThreadSet.iterator();
			while (waittingIter.hasNext()) {
				TcpServerThread tcpServer = (TcpServerThread) waittingIter
						.next();
				try {
					tcpServer.tryBindPort();
				} catch (Exception e) {
					throw new ServerRuntimeException("Try to bind port failed!!!", e);
				}
			}
					
			Iterator iter = serverThreadSet.iterator();
			while (iter.hasNext()) {
				TcpServerThread tcpServer = (TcpServerThread) iter.next();
				Thread t = new Thread(threadGroup, tcpServer);
				t.setName(tcpServer.getServerName());
				t.start();
				serverThreadWrapperSet.add(t);
			}
			running = true;
			logger.info(serviceName + " start ok.");
		}
	}

	public synchronized void onStop() {
		if (running) {
			// stop tcp server thread;
			Iterator iter = serverThreadSet.iterator();
			while (iter.hasNext()) {
				TcpServerThread tcpServer = (TcpServerThread) iter.next();
				tcpServer.stop();
			}
			// stop tcp server thread wrapper;
			Iterator iterWrapper = serverThreadWrapperSet.iterator();
			while (iterWrapper.hasNext()) {
				Thread t = (Thread) iterWrapper.next();
				try {
					// Each join waits at most two minutes; all servers were already signalled, so
					// they wind down in parallel.
					t.join(2 * 60000);
				} catch (Exception e) {
				}
			}
			// Cleared so that a later restart does not join threads that have finished.
			serverThreadWrapperSet.clear();
			running = false;
			logger.info(serviceName + " stop ok.");
		}
	}

}
