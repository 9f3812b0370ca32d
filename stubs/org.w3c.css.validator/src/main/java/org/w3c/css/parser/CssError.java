// Stand-in for org.w3c.css.parser.CssError of the W3C CSS validator: an error at a line of a source file.
package org.w3c.css.parser;

public class CssError {

	private final String sourceFile;
	private final int line;
	private final Throwable exception;

	public CssError(String sourceFile, int line, Throwable exception) {
		this.sourceFile = sourceFile;
		this.line = line;
		this.exception = exception;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public int getLine() {
		return line;
	}

	public Throwable getException() {
		return exception;
	}
}
