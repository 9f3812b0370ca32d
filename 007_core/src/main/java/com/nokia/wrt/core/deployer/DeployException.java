package com.nokia.wrt.core.deployer;

/**
 * A deployment that could not be carried out.
 */
public class DeployException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeployException(String message) {
		super(message);
	}

	public DeployException(String message, Throwable cause) {
		super(message, cause);
	}
}
