/*
 * Runs each TcpService in its own thread under one shared ThreadGroup and manages their lifecycle.
 * init binds every service's port first, and start spawns the threads only after all binds
 * succeed. stop asks each service to stop, then joins the recorded threads. The running flag and
 * the synchronized methods keep start and stop from repeating or overlapping. serviceGroup must be
 * set before init or start, since iterating a null set throws NullPointerException.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.ServerRuntimeException;
import com.lornelix.commons.util.JUUID;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpServiceBootstrap implements Lifecycle {
	
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Holds TcpService instances; the loops cast each element to TcpService, so any other type
	 * fails with ClassCastException.
	 */
	protected Set serviceGroup;//Service
	protected ThreadGroup threadGroup;
	protected volatile boolean running=false;
	/**
	 * Threads started by start, kept so stop can join them; LinkedHashSet keeps start order.
	 */
	protected Set serviceThreadGroup=new LinkedHashSet();//Thread 

	public Set getServiceGroup() {
		return serviceGroup;
	}

	public void setServiceGroup(Set serviceGroup) {
		this.serviceGroup = serviceGroup;
	}

	public synchronized void addLifecycleListener(LifecycleListener listener) {
	}

	public synchronized void removeLifecycleListener(LifecycleListener listener) {
	}

	
	public synchronized LifecycleListener[] findLifecycleListeners() {
		return new LifecycleListener[0];
	}

	/**
	 * The first failed bind throws ServerRuntimeException and ends the loop, so later services
	 * stay unbound. When called from start, no thread has been spawned yet.
	 */
	public synchronized void init() throws LifecycleException {
		for(Iterator iter=serviceGroup.iterator();iter.hasNext();){
			TcpService server=(TcpService)iter.next();
			try {
				server.tryBindPort();
			} catch(Exception e){
				throw new ServerRuntimeException("Try to bind port "+server.getPort()+" failed!!!",e);
			}
		}
	}

	public synchronized void start() throws LifecycleException {
		if(!running){
			init();
			if(threadGroup==null){
				// The group is created once, with a random UUID name, and reused by later
				// restarts.
				threadGroup=new ThreadGroup(JUUID.randomStringUUID());
			}
			for(Iterator iter=serviceGroup.iterator();iter.hasNext();){
				TcpService service=(TcpService)iter.next();
				Thread thread=new Thread(threadGroup,service);
				thread.setName(service.getThreadName());
				thread.start();
				serviceThreadGroup.add(thread);
			}
			running=true;
			logger.info("Server start ok!");
		}
	}

	public synchronized void stop() throws LifecycleException {
		if(running){
			for(Iterator iter=serviceGroup.iterator();iter.hasNext();){
				TcpService service=(TcpService)iter.next();
				service.stop();
			}
			for(Iterator iter=serviceThreadGroup.iterator();iter.hasNext();){
				Thread thread=(Thread)iter.next();
				try {
					thread.join(60*1000);//阻塞，等待完成,这里等待时间不要太长了。
				}
				catch(Exception e){
				}
			}
			// Cleared so the next start records only its own threads.
			serviceThreadGroup.clear();
			running=false;
			logger.info("Server stop ok.");
		}
	}


	public synchronized void destroy() throws LifecycleException {
		// Calling stop is a no-op if the bootstrap is already stopped; the 5-second pause then
		// always runs before the exit log.
		stop();
		try{
			Thread.sleep(5000);
		}
		catch(Exception e){
		}
		logger.info("Server exit ok.");
	}

}
