package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.addon.AddonManager;
import com.nokia.wrt.portal.addon.AddonUtil;
import com.nokia.wrt.portal.addon.IAddon;
import com.nokia.wrt.portal.addon.InstallJob;

import java.net.URI;
import java.net.URISyntaxException;

public final class InstallAddonAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        if (parameter == null) {
            return new Object[0];
        }
        String[] tokens = parameter.split(",");
        if (tokens.length > 1) {
            installAddons(parameter);
        } else {
            final AddonManager manager = PortalPlugin.getDefault()
                    .getAddonManager();
            final IAddon addon = manager.getAddon(parameter);
            if (addon != null) {
                addon.install();
            }
        }
        return new Object[0];
    }

    @Override
    public String getKeyword() {
        return "install";
    }
    
    private void installAddons(String ids) {
        if (AddonUtil.isP2Enabled()) {
            try {
                String[] tokens = ids.split(",");
                URI[] uris = new URI[tokens.length];
                int i = 0;
                for (String token : tokens) {
                    final AddonManager manager = PortalPlugin.getDefault()
                            .getAddonManager();
                    final IAddon addon = manager.getAddon(token);
                    if (addon == null) {
                        return;
                    }
                    uris[i++] = new URI(addon.getUpdateSite());
                }
                new InstallJob(ids, uris).schedule();
            } catch (URISyntaxException e) {
                PortalPlugin.log(e);
            }
        } else {
            AddonUtil.informNoP2();
        }    
    }
}
