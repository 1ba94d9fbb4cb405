/*
 * Unchecked, so callers need not declare it; keeps the cause for stack traces.
 */
package com.lornelix.commons;

/**
 * 服务启动/运行异常
 */
public class ServerRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 3190372806911530725L;

    public ServerRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
