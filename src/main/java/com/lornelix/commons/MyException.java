/*
 * Base checked exception for this package. Its constructors are protected, so only subclasses or
 * classes in the same package can create one.
 */
package com.lornelix.commons;

/**
 * 异常基类
 */
public class MyException extends Exception {

    private static final long serialVersionUID = -2649259391178664104L;

    protected MyException() {

    }


    protected MyException(String msg) {
        super(msg);
    }


    protected MyException(Throwable throwable) {
        super(throwable);
    }


    protected MyException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
