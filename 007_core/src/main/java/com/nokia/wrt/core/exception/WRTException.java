package com.nokia.wrt.core.exception;

/**
 * A failure of a web app operation, e.g. saving config.xml.
 */
public class WRTException extends Exception {

	private static final long serialVersionUID = 1L;

	public WRTException(String message) {
		super(message);
	}

	public WRTException(String message, Throwable cause) {
		super(message, cause);
	}
}
