package com.nokia.ide.rcp;

import java.net.URI;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The product's update sites: its p2 instructions register them under http://updates.example/ (the
 * regional sites "WDE Updates" and "WDE China Updates"). The setting com.nokia.ide.rcp.updateSitesURL,
 * a base URL ending in "/", moves them under that base, keeping nickname and enablement.
 */
public class UpdateSites {

	public static final String SETTING = "com.nokia.ide.rcp.updateSitesURL"; //$NON-NLS-1$

	static final String DEFAULT_BASE = "http://updates.example/"; //$NON-NLS-1$

	/** Applies the setting to the running installation's known update sites; without it nothing changes. */
	public static void applySetting() {
		String base = System.getProperty(SETTING);
		if (base == null || base.length() == 0 || base.equals(DEFAULT_BASE))
			return;
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
		if (ref == null)
			return; // not a p2-managed installation
		IProvisioningAgent agent = context.getService(ref);
		try {
			move(agent.getService(IMetadataRepositoryManager.class), base);
			move(agent.getService(IArtifactRepositoryManager.class), base);
		} finally {
			context.ungetService(ref);
		}
	}

	private static void move(IRepositoryManager<?> manager, String base) {
		if (manager == null)
			return;
		for (int flags : new int[] { IRepositoryManager.REPOSITORIES_ALL, IRepositoryManager.REPOSITORIES_DISABLED }) {
			for (URI site : manager.getKnownRepositories(flags)) {
				String location = site.toString();
				if (!location.startsWith(DEFAULT_BASE))
					continue;
				String nickname = manager.getRepositoryProperty(site, IRepository.PROP_NICKNAME);
				boolean enabled = manager.isEnabled(site);
				URI moved = URI.create(base + location.substring(DEFAULT_BASE.length()));
				manager.removeRepository(site);
				manager.addRepository(moved);
				if (nickname != null)
					manager.setRepositoryProperty(moved, IRepository.PROP_NICKNAME, nickname);
				manager.setEnabled(moved, enabled);
			}
		}
	}
}
