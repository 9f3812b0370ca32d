/*
 * Holds the preference keys and values that UpdateSite writes, plus the plugin id it uses as
 * preference node, bundle name and status plugin id.
 */
package com.nokia.wrt.s40.updatesite;

/**
 * Preference key constants.
 *
 */
public final class UpdateSiteConstants {
    public static final String UPDATE_SITE_VERSION = "updateSiteVersion"; //$NON-NLS-1$

    public static final String UPDATE_SITE_STATUS = "updatedSiteStatus"; //$NON-NLS-1$

    public static final String UPDATE_SITE_SUCCESS = "updateSiteSuccess"; //$NON-NLS-1$

    public static final String UPDATE_SITE_PENDING = "updateSitePending"; //$NON-NLS-1$

    /**
     * Used both as the preference node name and to look up the bundle whose version gets stored.
     */
    public static final String UPDATE_PLUGIN_ID = "com.nokia.wt.simulator.update"; //$NON-NLS-1$
}
