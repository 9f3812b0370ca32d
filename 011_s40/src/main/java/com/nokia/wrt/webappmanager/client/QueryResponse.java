package com.nokia.wrt.webappmanager.client;

/**
 * Result of a query by e-mail address.
 */
public class QueryResponse {

	/** The address has web apps on the server. */
	public static final int SUCCESS = 0;

	private final int code;

	public QueryResponse(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
