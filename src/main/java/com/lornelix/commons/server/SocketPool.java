/*
 * Holds the sockets of one client address as a Collection backed by a copy-on-write set. Its
 * iterators work on a snapshot, so walking the pool needs no lock even while sockets come and go.
 * get, add and remove(Socket) take the lock; the other Collection methods go straight to the set.
 * A duplicate socket is ignored by the set, yet add still returns true.
 */
package com.lornelix.commons.server;

import edu.emory.mathcs.backport.java.util.concurrent.CopyOnWriteArraySet;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;

import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class SocketPool implements Collection {
	private final ReentrantLock mainLock = new ReentrantLock();
	private Set socketSet=new CopyOnWriteArraySet();
	
	/**
	 * Returns whichever socket the set iterates first, which is the earliest still present in
	 * insertion order, or null when the pool is empty.
	 */
	public Socket get(){
		mainLock.lock();
		try{
			if(socketSet==null||socketSet.isEmpty())
				return null;
			
			Iterator iterator=socketSet.iterator();
			Socket socket=null;
			if(iterator.hasNext()){
				socket=(Socket)iterator.next();
			}
			return socket;
		}finally{
			mainLock.unlock();
		}
	}

	public boolean add(Object socket) {
		mainLock.lock();
		try{
			socketSet.add(socket);
		}finally{
			mainLock.unlock();
		}
		return true;
	}
	
	public void remove(Socket socket){
		mainLock.lock();
		try{
			socketSet.remove(socket);
		}finally{
			mainLock.unlock();
		}
	}

	public int size() {
		return socketSet.size();
	}

	public boolean addAll(Collection c) {
		return socketSet.addAll(c);
	}

	public void clear() {
		socketSet.clear();
	}

	public boolean contains(Object o) {
		return socketSet.contains(o);
	}

	public boolean containsAll(Collection c) {
		return socketSet.containsAll(c);
	}

	public boolean isEmpty() {
		return socketSet.isEmpty();
	}

	public Iterator iterator() {
		return socketSet.iterator();
	}

	public boolean remove(Object o) {
		return socketSet.remove(o);
	}

	public boolean removeAll(Collection c) {
		return socketSet.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return socketSet.retainAll(c);
	}

	public Object[] toArray() {
		return socketSet.toArray();
	}

	public Object[] toArray(Object[] a) {
		return socketSet.toArray(a);
	}

}
