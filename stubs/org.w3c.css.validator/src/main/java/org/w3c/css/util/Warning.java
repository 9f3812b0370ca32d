// Stand-in for org.w3c.css.util.Warning of the W3C CSS validator: the message "warning." + key of
// Messages.properties.<lang> with its arguments, at the source file and line of the property it is about.
package org.w3c.css.util;

import org.w3c.css.properties.css1.CssProperty;

public class Warning {

	private final String sourceFile;
	private final int line;
	private final String message;

	/**
	 * level (how serious the warning is) is not used by this stand-in.
	 */
	public Warning(CssProperty property, String key, int level, String[] args, ApplContext ac) {
		sourceFile = property.getSourceFile();
		line = property.getLine();
		message = Resources.message(ac.getLang(), "warning." + key, args); //$NON-NLS-1$
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public int getLine() {
		return line;
	}

	public String getWarningMessage() {
		return message;
	}
}
