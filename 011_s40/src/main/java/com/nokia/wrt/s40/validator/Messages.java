/*
 * Holds the localized validator messages. When the class loads, NLS.initializeMessages fills each
 * public static String field from the "messages" properties bundle named by BUNDLE_NAME, matching
 * entries to fields by name.
 */
package com.nokia.wrt.s40.validator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved relative to this package.
     */
    private static final String BUNDLE_NAME = "com.nokia.wrt.s40.validator.messages"; //$NON-NLS-1$

    /**
     * Never instantiated; the fields are only read statically.
     */
    private Messages() {
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Each field stays unset until class initialisation assigns it from the bundle entry with the
     * same key.
     */
    public static String S40WidgetValidator_EmptyName;

    public static String S40WidgetValidator_EmptyShortName; 

    public static String S40WidgetValidator_EmptyVersion; 

    public static String S40WidgetValidator_MissingFeatureTag; 

    public static String S40WidgetValidator_MissingName; 

    public static String S40WidgetValidator_MissingShortName; 

    public static String S40WidgetValidator_MissingVersion; 

    public static String S40WidgetValidator_Msg_DefaultIconWillBeUsed; 

    public static String S40WidgetValidator_Msg_NoWidgetIcon; 

    public static String S40WidgetValidator_Msg_NoWidgetName; 

    public static String S40WidgetValidator_Msg_RevertingToDefaultIcon; 

    public static String S40WidgetValidator_MsgNoVersion; 

    public static String S40WidgetValidator_InvalidShortName; 

    public static String S40WidgetValidator_MissingEmail; 
}
