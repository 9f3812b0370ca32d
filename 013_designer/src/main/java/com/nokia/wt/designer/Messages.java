/*
 * Supplies the designer's user-visible strings: when the class loads, NLS.initializeMessages sets
 * each public static String field from the bundle key of the same name.
 */
package com.nokia.wt.designer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.nokia.wt.designer.messages"; //$NON-NLS-1$
    public static String ConsoleName;
    public static String AttributesTab;
    public static String SettingsTitle;
    public static String SettingsApply;
    public static String SettingsClose;
    public static String DropCommand;
    public static String ChangeStyleCommand;
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
