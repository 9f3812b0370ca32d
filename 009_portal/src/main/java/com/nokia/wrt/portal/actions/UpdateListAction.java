/*
 * Answers the "updatelist" request with the add-on manager's updated add-ons, written as JSON by
 * the base action; the parameter is ignored.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

public final class UpdateListAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        return PortalPlugin.getDefault().getAddonManager().getUpdatedAddons();
    }

    @Override
    public String getKeyword() {
        return "updatelist";
    }
}
