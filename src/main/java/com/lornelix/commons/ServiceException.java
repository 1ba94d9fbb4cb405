/*
 * Unchecked; message and underlying cause pass straight to RuntimeException.
 */
package com.lornelix.commons;

/**
 * 服务调用异常
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = -3915760245112617004L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
