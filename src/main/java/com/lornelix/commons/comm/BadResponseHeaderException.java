/*
 * Exception for a bad response header, created either empty or with a message handed on to
 * MyException.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class BadResponseHeaderException extends MyException {

	private static final long serialVersionUID = 9200922132499804786L;

	public BadResponseHeaderException() {
	}

	public BadResponseHeaderException(String message) {
		super(message);
	}
}
