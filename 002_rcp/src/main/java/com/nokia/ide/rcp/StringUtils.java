package com.nokia.ide.rcp;

import java.text.MessageFormat;

public class StringUtils
{
	/**
	 * An empty string
	 */
	public static final String EMPTY = "";

	/**
	 * Returns a formatted string using the specified format string and arguments.
	 *
	 * @see MessageFormat#format(String, Object[])
	 */
	public static String format(String format, String argument)
	{
		// Only placeholder {0} is filled. MessageFormat quoting applies, so a literal single quote
		// in the format must be doubled.
		return MessageFormat.format(format, argument);
	}
}
