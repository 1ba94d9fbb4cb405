/*
 * Base unchecked Error for this package; its constructors pass message and cause straight to
 * Error.
 */
package com.lornelix.commons;

/**
 * 错误基类
 */
public class MyError extends Error {


    private static final long serialVersionUID = 8693545037083531701L;

    public MyError() {
    }

    public MyError(String message) {
        super(message);
    }

    public MyError(Throwable cause) {
        super(cause);
    }

    public MyError(String message, Throwable cause) {
        super(message, cause);
    }
}
