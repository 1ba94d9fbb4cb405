/*
 * Groups accepted sockets into one SocketPool per remote IP address, creating the pool the first
 * time an address is seen. addSocket returns the pool the socket joined.
 */
package com.lornelix.commons.server;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TcpConnectionManager {
	private final ReentrantLock mainLock = new ReentrantLock();
	private Map tcpConnectionPool=new HashMap();
	
	public SocketPool addSocket(Socket socket){
		if(socket==null)
			throw new IllegalArgumentException("the socket can not be null");
		String ip=socket.getInetAddress().getHostAddress();
		mainLock.lock();
		try{
			SocketPool pool=(SocketPool)tcpConnectionPool.get(ip); // under the lock: one pool an IP
			if(pool==null){
				pool=new SocketPool();
				tcpConnectionPool.put(ip, pool);
			}
			pool.add(socket);
			return pool;
		}finally{
			mainLock.unlock();
		}
	}
	
	/**
	 * Removes entries whose pool has become empty; an address seen again later gets a fresh pool
	 * from addSocket.
	 */
	public void clearEmptySocketPool(){
		Iterator iterator=tcpConnectionPool.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry=(Map.Entry)iterator.next();
			SocketPool pool=(SocketPool)entry.getValue();
			if(pool.size()==0)
				iterator.remove();
		}
	}
}
