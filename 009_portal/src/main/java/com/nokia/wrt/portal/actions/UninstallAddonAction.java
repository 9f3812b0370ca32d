/*
 * Handles the "uninstall" request by asking the add-on with the given id to uninstall itself. A
 * missing parameter or an unknown id is ignored, and the reply is always an empty JSON array.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.addon.AddonManager;
import com.nokia.wrt.portal.addon.IAddon;

public final class UninstallAddonAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        if (parameter != null) {
            final AddonManager manager = PortalPlugin.getDefault()
                    .getAddonManager();
            // The id is not split on commas, so "a,b" is looked up as one id.
            final IAddon addon = manager.getAddon(parameter);
            if (addon != null) {
                addon.uninstall();
            }
        }
        return new Object[0];
    }

    @Override
    public String getKeyword() {
        return "uninstall";
    }
}
