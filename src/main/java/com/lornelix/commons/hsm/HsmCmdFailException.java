/*
 * Unchecked HsmException for a failed HSM command that can also carry the device's error code.
 */
package com.lornelix.commons.hsm;

/**
 * HSM执行命令失败异常
 */
public class HsmCmdFailException extends HsmException {
    private static final long serialVersionUID = -8801788676356365468L;

    /**
     * Stays empty unless a constructor with errorCode is used.
     */
    private String errorCode = "";
    
    public HsmCmdFailException(String message) {
        super(message);
    }

    public HsmCmdFailException(String errorCode, String message){
        super(message);
        this.errorCode = errorCode;
    }
    
	public HsmCmdFailException(String errorCode, String message, Throwable cause){
		super(message);
		this.errorCode = errorCode;
		// The cause is attached through initCause, because the superclass constructor used here
		// takes only a message.
		this.initCause(cause);
	}
	
    public HsmCmdFailException(String message, Throwable cause) {
		super(message);
		this.initCause(cause);
	}

	public String getErrorCode() {
        return errorCode;
    }
    
}
