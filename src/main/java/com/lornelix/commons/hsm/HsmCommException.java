/*
 * Unchecked HsmException carrying a message and optional cause, so callers can catch it apart from
 * command failures.
 */
package com.lornelix.commons.hsm;

public class HsmCommException extends HsmException {
    private static final long serialVersionUID = -7066555429074158311L;

    public HsmCommException(String message) {
        super(message);
    }
    
    public HsmCommException(String message, Throwable cause){
    	super(message);
    	this.initCause(cause);
    }

}
