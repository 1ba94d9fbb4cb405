/*
 * Exception for a bad request header, created either empty or with a message forwarded to
 * MyException.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class BadRequestHeaderException extends MyException {

	private static final long serialVersionUID = -2267458306625676895L;

	public BadRequestHeaderException() {
	}

	public BadRequestHeaderException(String message) {
		super(message);
	}
}
