/*
 * Signals a failed receive; TcpAcceptor logs it and keeps the connection, and TcpClientRecvWorker
 * logs it and goes on reading instead of closing.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.MyException;

public class ReceiveException extends MyException{

	private static final long serialVersionUID = -3842486053917091900L;

	public ReceiveException() {
		super();
	}

	public ReceiveException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReceiveException(String message) {
		super(message);
	}

	public ReceiveException(Throwable cause) {
		super(cause);
	}

}
