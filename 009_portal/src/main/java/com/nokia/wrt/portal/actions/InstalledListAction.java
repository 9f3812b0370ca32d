/*
 * Answers the "installedlist" request with the add-on manager's installed add-ons, which the base
 * action turns into JSON; the parameter is ignored.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

public final class InstalledListAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        return PortalPlugin.getDefault().getAddonManager().getInstalledAddons();
    }

    @Override
    public String getKeyword() {
        return "installedlist";
    }

}
