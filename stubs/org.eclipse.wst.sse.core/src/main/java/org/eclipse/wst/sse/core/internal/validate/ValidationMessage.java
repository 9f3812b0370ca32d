// Stand-in for WTP SSE's ValidationMessage: one problem found in a structured document.
package org.eclipse.wst.sse.core.internal.validate;

public class ValidationMessage {

	private final String message;
	private final int offset;
	private final int length;
	private final int severity;

	/** severity: 1 error, 2 warning, 3 information. */
	public ValidationMessage(String message, int offset, int length, int severity) {
		this.message = message;
		this.offset = offset;
		this.length = length;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getSeverity() {
		return severity;
	}
}
