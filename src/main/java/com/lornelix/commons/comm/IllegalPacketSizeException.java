/*
 * Exception for an unacceptable packet size; all four constructors pass any message and cause
 * unchanged to MyException.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class IllegalPacketSizeException extends MyException {
	
	private static final long serialVersionUID = 1L;

	public IllegalPacketSizeException() {
	}
	
	public IllegalPacketSizeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IllegalPacketSizeException(String message) {
		super(message);
	}
	
	public IllegalPacketSizeException(Throwable cause) {
		super(cause);
	}
}
