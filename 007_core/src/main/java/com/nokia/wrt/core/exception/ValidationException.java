package com.nokia.wrt.core.exception;

import org.w3c.dom.Node;

/**
 * A problem found in config.xml, with the node it concerns.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Node problemNode;

	public ValidationException(String message, Node problemNode) {
		super(message);
		this.problemNode = problemNode;
	}

	/**
	 * @return the element or attribute at fault, or null
	 */
	public Node getProblemNode() {
		return problemNode;
	}
}
