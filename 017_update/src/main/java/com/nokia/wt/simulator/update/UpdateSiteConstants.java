/*
 * Names the preference keys for the stored update-site version and status, and the status values
 * written under that key.
 */
package com.nokia.wt.simulator.update;

public final class UpdateSiteConstants
{
    public static final String UPDATE_SITE_VERSION = "updateSiteVersion";
    public static final String UPDATE_SITE_STATUS = "updatedSiteStatus";
    public static final String UPDATE_SITE_SUCCESS = "updateSiteSuccess";
    public static final String UPDATE_SITE_PENDING = "updateSitePending";
}
