/*
 * Exception thrown by the length-field packets when a length field or content read comes up short
 * or out of range; its constructors forward message and cause to MyException.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class IllegalPacketFormatException extends MyException {

	private static final long serialVersionUID = -2551250706294616975L;

	public IllegalPacketFormatException() {
	}
	
	public IllegalPacketFormatException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IllegalPacketFormatException(String message) {
		super(message);
	}
	
	public IllegalPacketFormatException(Throwable cause) {
		super(cause);
	}
}
