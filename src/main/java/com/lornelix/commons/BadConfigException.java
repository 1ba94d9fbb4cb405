/*
 * Holds only a message, passed to MyException; no constructor takes a cause.
 */
package com.lornelix.commons;

/**
 * 配置错误
 */
public class BadConfigException extends MyException {

    private static final long serialVersionUID = 5567208813409741938L;

    public BadConfigException(String msg) {
        super(msg);
    }
}
