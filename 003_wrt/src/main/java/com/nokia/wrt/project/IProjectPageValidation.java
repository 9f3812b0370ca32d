package com.nokia.wrt.project;

import com.nokia.wrt.core.util.MessageManager;

import java.util.Map;

/**
 * Checks the values of the new project page. The base accepts any value; project types extend it
 * with their own rules.
 */
public class IProjectPageValidation {

	/**
	 * Keys of the page values.
	 */
	public static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	public static final String IDENTIFIER = "identifier"; //$NON-NLS-1$
	public static final String VERSION = "version"; //$NON-NLS-1$

	/**
	 * Checks name, identifier and version in that order; returns the first message, or null.
	 */
	public MessageManager validatepage(Map<String, Object> pageValues) {
		MessageManager msg = validateAppName(valueOf(pageValues, DISPLAY_NAME));
		if (msg == null) {
			msg = validIdentifier(valueOf(pageValues, IDENTIFIER));
		}
		if (msg == null) {
			msg = validateVersion(valueOf(pageValues, VERSION));
		}
		return msg;
	}

	private static String valueOf(Map<String, Object> pageValues, String key) {
		Object value = pageValues.get(key);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	public MessageManager validIdentifier(String uniqueId) {
		return null;
	}

	public MessageManager validateAppName(String appName) {
		return null;
	}

	public MessageManager validateVersion(String version) {
		return null;
	}

	public String getDefaultDisplayName(String projectName) {
		return projectName;
	}

	public String getDefaultUniqueId(String dispName) {
		return dispName;
	}
}
