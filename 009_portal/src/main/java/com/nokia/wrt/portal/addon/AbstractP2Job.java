package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.PortalPlugin;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.swt.widgets.Display;

/**
 * Base P2 job
 */
public abstract class AbstractP2Job extends Job {

    /**
     * suffix
     */
    private static final String FEATURE_GROUP_SUFFIX = ".feature.group";

    /**
     * Runnable used to open the UI dialog in display thread
     */
    private final class DisplayThreadRunnable implements Runnable {

        private final Collection<IInstallableUnit> ius;
        private final URI[] uris;

        public DisplayThreadRunnable(Collection<IInstallableUnit> ius,
                URI... uris) {
            this.ius = ius;
            this.uris = uris;
        }

        public void run() {
            openUI(ius, uris);
        }
    }

    private final String ids;

    private final URI[] uris;

    /**
     * Constructor
     * 
     * @param label the description
     * @param ids the ids, comma-separated
     * @param uris repo uris
     */
    public AbstractP2Job(String label, String ids, URI... uris) {
        super(label);
        this.ids = ids;
        this.uris = uris;
        setUser(true);
    }

    /**
     * Query for installable units
     * 
     * @param agent provisioning agent
     * @param uri the uri
     * @param query the query
     * @param monitor the progress monitor
     * @return set of install units
     */
    protected abstract Set<IInstallableUnit> getInstallableUnits(
            IProvisioningAgent agent, URI uri, IQuery<IInstallableUnit> query,
            IProgressMonitor monitor);

    /**
     * Opens the UI
     * 
     * @param ious the installables
     * @param repoURI the repo uris
     */
    protected abstract void openUI(Collection<IInstallableUnit> ious,
            URI[] repoURI);

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        String[] tokens = ids.split(",");
        final IProvisioningAgent agent = PortalPlugin.getDefault()
                .getProvisioningAgent();
        int i = 0;
        Set<IInstallableUnit> units = new HashSet<IInstallableUnit>(0);
        for (String token : tokens) {
            final String p2Id = getP2Id(token);
            final IQuery<IInstallableUnit> query = QueryUtil
                    .createIUQuery(p2Id);
            units.addAll(getInstallableUnits(agent, uris[i++], query, monitor));
        }
        if (!units.isEmpty()) {
            Runnable runnable = new DisplayThreadRunnable(units, uris);
            Display.getDefault().asyncExec(runnable);
        }
        return Status.OK_STATUS;
    }

    private String getP2Id(final String id) {
        return id.endsWith(FEATURE_GROUP_SUFFIX) ? id : id
                .concat(FEATURE_GROUP_SUFFIX);
    }

}
