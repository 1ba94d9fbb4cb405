/*
 * Checked exception for a name that is already taken, with optional message.
 */
package com.lornelix.commons;

/**
 * 命名冲突异常类
 */
public class DuplicateKeyException extends MyException {
    private static final long serialVersionUID = -9046253189972125812L;

    public DuplicateKeyException() {
    }

    public DuplicateKeyException(String msg) {
        super(msg);
    }
}
