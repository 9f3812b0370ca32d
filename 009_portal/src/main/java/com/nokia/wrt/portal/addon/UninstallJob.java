/*
 * Supplies the uninstall side of a p2 add-on job. The installable units are looked up in the
 * running installation's own profile, not in a repository. The units found are handed to the p2
 * uninstall wizard together with an uninstall operation built for them.
 */
package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.Messages;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.ui.ProvisioningUI;

/**
 * Finds the add-ons' features in the running installation and opens the p2 uninstall wizard for
 * them.
 */
public class UninstallJob extends AbstractP2Job {

    public UninstallJob(String ids, URI... uris) {
        super(Messages.UninstallJob_Name, ids, uris);
    }

    @Override
    protected Set<IInstallableUnit> getInstallableUnits(IProvisioningAgent agent, URI uri,
            IQuery<IInstallableUnit> query, IProgressMonitor monitor) {
        // The uri argument is not used here. When the agent has no profile registry, or the
        // registry has no SELF profile, an empty set is returned instead of failing.
        IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
        IProfile profile = registry == null ? null : registry.getProfile(IProfileRegistry.SELF);
        if (profile == null) {
            return Collections.emptySet();
        }
        return profile.query(query, monitor).toSet();
    }

    @Override
    protected void openUI(Collection<IInstallableUnit> ious, URI[] repoURI) {
        ProvisioningUI ui = ProvisioningUI.getDefaultUI();
        // The uninstall operation is built from the same units and repository URIs the wizard is
        // given, so both act on one set.
        ui.openUninstallWizard(ious, ui.getUninstallOperation(ious, repoURI), null);
    }
}
