/*
 * Exception for an unacceptable response, created empty or with a message passed up to
 * MyException.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class IllegalResponseException extends MyException {

	private static final long serialVersionUID = 2718906768740322452L;

	public IllegalResponseException() {
	}

	public IllegalResponseException(String message) {
		super(message);
	}
}
