/*
 * Holds the portal's localized strings: the static initializer has NLS fill each public static
 * String field, by field name, from the properties bundle com.nokia.wrt.portal.messages.
 */
package com.nokia.wrt.portal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.nokia.wrt.portal.messages"; //$NON-NLS-1$
    public static String AddonUtil_NoP2Title;
    public static String AddonUtil_NoP2Message;
    public static String InstallJob_Name;
    public static String UninstallJob_Name;
    public static String PortalView_NoBrowser;
    public static String PortalView_NoServer;
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
