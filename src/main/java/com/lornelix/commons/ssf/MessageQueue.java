/*
 * Message queue contract: receive with optional selector and millisecond wait; send returns a
 * boolean.
 */
package com.lornelix.commons.ssf;

public interface MessageQueue {
	Message receive();
	
	Message receive(int millis);
	
	Message receive(String selector);
	
	Message receive(String selector, int millis);
	
	boolean send(Message msg);
	
	boolean send(Message msg, int millis);
}
