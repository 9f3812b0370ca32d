/*
 * Names the preference keys for the stored simulator update version and status, and the two status
 * values written under the status key.
 */
package com.nokia.wt.simulator.update;

public final class UpdateConstants
{
    public static final String UPDATE_VERSION = "updateVersion";
    public static final String UPDATE_STATUS = "updatedStatus";
    public static final String SUCCESS = "success";
    public static final String PENDING = "pending";
}
