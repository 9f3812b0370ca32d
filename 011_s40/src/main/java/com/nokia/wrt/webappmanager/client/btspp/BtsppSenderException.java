package com.nokia.wrt.webappmanager.client.btspp;

/**
 * Sending a web app URL to a phone over Bluetooth failed.
 */
public class BtsppSenderException extends Exception {

	private static final long serialVersionUID = 1L;

	public BtsppSenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
