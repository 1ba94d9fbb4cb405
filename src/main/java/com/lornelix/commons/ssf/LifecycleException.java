/*
 * A MyException thrown by lifecycle steps, carrying a message and the underlying cause.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.MyException;

/**
 * 生命周期异常
 */
public class LifecycleException extends MyException {

    private static final long serialVersionUID = -1287307604530738232L;

    public LifecycleException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
