package com.nokia.wrt.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the core plug-in and of the wizards built on it, read from messages.properties in this
 * package.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.nokia.wrt.core.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * An unknown key gives "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
