/*
 * The install flavour of AbstractP2Job. getInstallableUnits loads one update site as a metadata
 * repository through the p2 agent and keeps the latest version of each unit that the query
 * matches. openUI opens the default p2 install wizard on the units found, with the repository
 * addresses.
 */
package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.Messages;
import com.nokia.wrt.portal.PortalPlugin;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;

/**
 * Finds the add-ons' features on their update sites and opens the p2 install wizard for them.
 */
public class InstallJob extends AbstractP2Job {

    public InstallJob(String ids, URI... uris) {
        super(Messages.InstallJob_Name, ids, uris);
    }

    @Override
    protected Set<IInstallableUnit> getInstallableUnits(IProvisioningAgent agent, URI uri,
            IQuery<IInstallableUnit> query, IProgressMonitor monitor) {
        IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent
                .getService(IMetadataRepositoryManager.SERVICE_NAME);
        try {
            // createLatestQuery keeps only the highest version of each matching unit id.
            return manager.loadRepository(uri, monitor).query(QueryUtil.createLatestQuery(query), monitor).toSet();
        } catch (ProvisionException e) {
            PortalPlugin.log(e);
            // A repository that cannot be loaded is logged and adds no units, so the job does not
            // fail.
            return Collections.emptySet();
        }
    }

    @Override
    protected void openUI(Collection<IInstallableUnit> ious, URI[] repoURI) {
        ProvisioningUI ui = ProvisioningUI.getDefaultUI();
        // getInstallOperation resolves the units against the given repositories, and the wizard
        // opens on that operation.
        ui.openInstallWizard(ious, ui.getInstallOperation(ious, repoURI), null);
    }
}
