package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.addon.AddonManager;

public final class ListAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        final AddonManager manager = PortalPlugin.getDefault()
                .getAddonManager();
        return manager.getAddons();
    }

    @Override
    public String getKeyword() {
        return "list";
    }
}
