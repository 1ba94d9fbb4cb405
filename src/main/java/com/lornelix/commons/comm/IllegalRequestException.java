/*
 * Exception that HandlerFactory.createHandler declares for a request no Handler matches; it
 * carries an optional message.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

public class IllegalRequestException extends MyException {

	private static final long serialVersionUID = 3725320390820643959L;

	public IllegalRequestException() {
	}

	public IllegalRequestException(String message) {
		super(message);
	}
}
