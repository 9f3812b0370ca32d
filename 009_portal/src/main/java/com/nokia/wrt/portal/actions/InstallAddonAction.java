/*
 * Handles the "install" request. A single add-on id is looked up in the add-on manager and asked
 * to install itself. A comma-separated list is gathered into one install job that covers each
 * known id and its update site. Unknown ids are skipped in both paths, and every branch replies
 * with an empty JSON array.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.addon.AddonManager;
import com.nokia.wrt.portal.addon.AddonUtil;
import com.nokia.wrt.portal.addon.IAddon;
import com.nokia.wrt.portal.addon.InstallJob;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public final class InstallAddonAction extends PortalAction {

    @Override
    protected Object[] processRequest(String parameter) {
        if (parameter == null) {
            return new Object[0];
        }
        String[] tokens = parameter.split(",");
        // String.split drops trailing empty tokens, so "a," gives one token and the whole string,
        // comma included, goes to the single-id lookup.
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
                // The array is sized for every token, while i counts only known ones. For "a,x,b"
                // with x unknown, known becomes "a,b", i ends at 2, and copyOf trims the array to
                // those two URIs.
                URI[] uris = new URI[tokens.length];
                int i = 0;
                // an id the manager does not know is left out, as a single one is
                String known = null;
                for (String token : tokens) {
                    final AddonManager manager = PortalPlugin.getDefault()
                            .getAddonManager();
                    final IAddon addon = manager.getAddon(token);
                    if (addon == null) {
                        continue;
                    }
                    known = known == null ? token : known + "," + token;
                    // A malformed update site aborts the whole batch: the exception is logged and
                    // no job is scheduled.
                    uris[i++] = new URI(addon.getUpdateSite());
                }
                if (known != null) {
                    // Ids and URIs are appended in the same order, so the n-th id lines up with
                    // the n-th URI.
                    new InstallJob(known, Arrays.copyOf(uris, i)).schedule();
                }
            } catch (URISyntaxException e) {
                PortalPlugin.log(e);
            }
        } else {
            // Without p2, nothing is installed for any id.
            AddonUtil.informNoP2();
        }    
    }
}
