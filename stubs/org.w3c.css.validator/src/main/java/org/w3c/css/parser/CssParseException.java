// Stand-in for org.w3c.css.parser.CssParseException of the W3C CSS validator: a syntax error and the text
// the parser skipped because of it.
package org.w3c.css.parser;

public class CssParseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String skipped;

	public CssParseException(String message, String skipped) {
		super(message);
		this.skipped = skipped;
	}

	public String getSkippedString() {
		return skipped;
	}
}
