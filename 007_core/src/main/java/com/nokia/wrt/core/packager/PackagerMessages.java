package com.nokia.wrt.core.packager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of packaging, read from messages.properties in this package.
 */
public class PackagerMessages {
	private static final String BUNDLE_NAME = "com.nokia.wrt.core.packager.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private PackagerMessages() {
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
