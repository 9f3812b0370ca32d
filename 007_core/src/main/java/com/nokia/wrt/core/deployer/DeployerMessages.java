package com.nokia.wrt.core.deployer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the deployers, read from messages.properties in this package.
 */
public class DeployerMessages {
	private static final String BUNDLE_NAME = "com.nokia.wrt.core.deployer.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private DeployerMessages() {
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
