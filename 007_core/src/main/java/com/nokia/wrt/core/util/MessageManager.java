package com.nokia.wrt.core.util;

/**
 * A message of a page validation with its level (an IMessageProvider constant, e.g. ERROR = 3).
 */
public class MessageManager {

	private final String errorMsg;

	private final int messageType;

	public MessageManager(String errorMsg, int messageType) {
		this.errorMsg = errorMsg;
		this.messageType = messageType;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getMessageType() {
		return messageType;
	}
}
