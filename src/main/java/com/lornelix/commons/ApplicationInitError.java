/*
 * Unchecked Error raised when program initialization fails. Each of its four constructors passes
 * the message and/or cause unchanged to MyError.
 */
package com.lornelix.commons;

/**
 * 程序初始化错误
 */
public class ApplicationInitError extends MyError {
    private static final long serialVersionUID = -574345576262211512L;

    public ApplicationInitError() {
    }

    public ApplicationInitError(String message) {
        super(message);
    }

    public ApplicationInitError(Throwable cause) {
        super(cause);
    }

    public ApplicationInitError(String message, Throwable cause) {
        super(message, cause);
    }
}
