/*
 * Looks texts up in one resource bundle loaded at class initialization.
 */
package com.nokia.wrt.core.deploy;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Deployment texts, looked up by key; a missing key gives "!key!".
 */
public class DeployMessages {
    private static final String BUNDLE_NAME = "com.nokia.wrt.core.deploy.messages"; //$NON-NLS-1$

    /**
     * If the bundle is absent, getBundle throws here and the class fails to initialize, so every
     * later getString call fails as well.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private DeployMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
