/*
 * Answers the "list" request with the array from the add-on manager's getAddons, which the base
 * action writes as JSON.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

public final class ListAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        return PortalPlugin.getDefault().getAddonManager().getAddons();
    }

    @Override
    public String getKeyword() {
        return "list";
    }
}
