package com.nokia.wrt.webappmanager.client;

/**
 * A failed WAM request. The error code is the server's errorCode (10-22, see WAMClient), or 0
 * when the server gave none or could not be reached.
 */
public class WAMException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public WAMException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
