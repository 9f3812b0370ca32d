/*
 * Builds the "productinfo" reply: a map of product name, installed product version and platform,
 * which the base action writes as a JSON object. The version is read from the running p2 profile.
 * It takes the highest version among the units matching the product id and drops any qualifier
 * segment. A missing agent, profile registry or profile yields a null version. An OS other than
 * Windows, Linux or macOS yields a null platform.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public final class ProductInfoAction extends PortalAction {

    @Override
    protected Object processRequest(String parameter) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("Product", getProductName());
        info.put("Version", getProductVersion());
        info.put("Platform", getPlatform());
        return info;
    }

    private String getPlatform() {
        String platform = null;
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            platform = "windows";
        } else if (Platform.getOS().equals(Platform.OS_LINUX)) {
            platform = "linux";
        } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
            platform = "mac";
        }
        return platform;
    }

    @SuppressWarnings("unchecked")
	private String getProductVersion() {
        final IProvisioningAgent agent = PortalPlugin.getDefault()
                .getProvisioningAgent();
        if (agent != null) {

            IProfileRegistry profileRegistry = (IProfileRegistry) agent
                    .getService(IProfileRegistry.SERVICE_NAME);
            if (profileRegistry != null) {
                IProfile profile = profileRegistry
                        .getProfile(IProfileRegistry.SELF);
                if (profile != null) {
                    IQuery<IInstallableUnit> query = QueryUtil
                            .createIUQuery("com.nokia.ide.rcp"); // product ID
                    IQueryResult<IInstallableUnit> result = profile.available(
                            query, null);
                    // If the query matches no unit, v stays the empty version and that is reported
                    // rather than null.
                    Version v = Version.emptyVersion;
                    for (Iterator<IInstallableUnit> i = result.iterator(); i
                            .hasNext();) {
                        IInstallableUnit unit = i.next();
                        Version version = unit.getVersion();
                        // Only a strictly greater version replaces v, so among equal versions the
                        // first one found is kept.
                        if (version.compareTo(v) > 0) {
                            v = version;
                        }
                    }
                    String res = v.toString();
                    // For example, "1.2.0.v2010" splits into 4 segments and is cut at its last dot
                    // to "1.2.0", while "1.2.0" has 3 segments and is returned unchanged.
                    if (res.split("\\.").length > 3) {
                        // remove the qualifier segment
                        return res.substring(0, res.lastIndexOf('.'));
                    }
                    return v.toString();
                }
            }
        }
        return null;
    }

    private String getProductName() {
        return "wde";
    }

    @Override
    public String getKeyword() {
        return "productinfo";
    }
}
