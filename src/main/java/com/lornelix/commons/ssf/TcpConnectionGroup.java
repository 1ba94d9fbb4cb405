/*
 * Keeps a named, insertion-ordered set of TCP connections under the group's lock, links each added
 * connection back to this group, and closes every member on close().
 */
package com.lornelix.commons.ssf;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TcpConnectionGroup {
	private String name;
	
	protected final Set set = new LinkedHashSet(512);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public synchronized int size(){
		return set.size();
	}
	
	public synchronized void add(TcpConnection conn){
		// The back-reference is set even when the connection is already present, since the set
		// ignores duplicates.
		conn.setGroup(this);
		
		set.add(conn);
	}
	
	public synchronized void remove(TcpConnection conn){
		set.remove(conn);
	}
	
	public synchronized void clear(){
		set.clear();
	}
	
	public void close(){
		Set copy;
		// Only the snapshot is taken under the lock, so each connection closes without holding the
		// group's monitor.
		synchronized(this){
			copy = new LinkedHashSet(set);
		}
		for(Iterator iterator = copy.iterator(); iterator.hasNext();){ // a copy: close() removes from set
			TcpConnection conn = (TcpConnection)iterator.next();
			conn.close();
		}
	}
}
