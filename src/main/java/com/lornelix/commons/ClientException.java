/*
 * Checked exception for client-side failures, built with either no message or a message.
 */
package com.lornelix.commons;

/**
 * 客户端异常
 */
public class ClientException extends MyException {

    private static final long serialVersionUID = 1026926603612774707L;

    public ClientException() {
    }

    public ClientException(String msg) {
        super(msg);
    }
}
