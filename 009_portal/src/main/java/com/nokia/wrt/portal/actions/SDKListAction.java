/*
 * Answers the "websdklist" request with the add-on manager's system add-ons, written as JSON by
 * the base action; the parameter is ignored.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

public final class SDKListAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        return PortalPlugin.getDefault().getAddonManager().getSystemAddons();
    }

    @Override
    public String getKeyword() {
        return "websdklist";
    }

}
