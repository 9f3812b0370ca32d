package com.nokia.wrt.portal;

/**
 * Where the portal's remote content is: the add-on catalogue with its icons and update sites, and
 * the blog. All of it is under one base address, the setting com.nokia.wrt.portal.serverURL
 * (a system property; "http://portal.example/" when it is not set).
 */
public final class PortalPreferences {

    public static final String SETTING = "com.nokia.wrt.portal.serverURL"; //$NON-NLS-1$

    static final String DEFAULT_BASE = "http://portal.example/"; //$NON-NLS-1$

    private PortalPreferences() {
    }

    /**
     * The base address of the add-ons (ends with "/"): the catalogue <code>addons.xml</code> and
     * the icons and update sites it names are relative to it.
     */
    public static String getAddonsUrl() {
        return getBase() + "addons/"; //$NON-NLS-1$
    }

    /**
     * The address of the blog feed with the given key (letters, digits, '-' and '_'), or null for
     * any other key.
     */
    public static String getBlogUrl(String key) {
        if (key == null || !key.matches("[A-Za-z0-9_-]+")) { //$NON-NLS-1$
            return null;
        }
        return getBase() + "blog/" + key + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String getBase() {
        String base = System.getProperty(SETTING);
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_BASE;
        }
        return base.endsWith("/") ? base : base + "/"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
