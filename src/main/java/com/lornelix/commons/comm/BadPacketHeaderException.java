/*
 * Exception for a malformed packet header; its constructors pass any message and cause straight to
 * MyException, and the no-argument form sets neither.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class BadPacketHeaderException extends MyException {
	
	private static final long serialVersionUID = 5979543316698311218L;

	public BadPacketHeaderException() {
	}
	
	public BadPacketHeaderException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BadPacketHeaderException(String message) {
		super(message);
	}
	
	public BadPacketHeaderException(Throwable cause) {
		super(cause);
	}
}
