/*
 * Fills each public static String field from the key of the same name in this package's messages
 * bundle, once, when the class is initialized.
 */
package com.nokia.wrt.addon.library;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.nokia.wrt.addon.library.messages"; //$NON-NLS-1$

    public static String LibraryWizardPage_Title;
    public static String LibraryWizardPage_Description;
    public static String LibraryWizardPage_Legend;
    public static String LibraryWizardPage_NoLibraries;

    private Messages() {
    }

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
