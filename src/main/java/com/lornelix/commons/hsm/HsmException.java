/*
 * Unchecked base of the HSM exceptions. The two-argument constructor sets its cause through
 * initCause after passing the message.
 */
package com.lornelix.commons.hsm;

public class HsmException extends RuntimeException {

    private static final long serialVersionUID = 128172382181L;

    public HsmException(String message) {
        super(message);
    }
    
    public HsmException(String message, Throwable cause){
    	super(message);
    	this.initCause(cause);
    }

}
