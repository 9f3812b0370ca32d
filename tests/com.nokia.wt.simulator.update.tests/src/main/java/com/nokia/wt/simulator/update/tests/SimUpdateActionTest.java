/*
 * Installs the simulator update feature with a p2 engine of its own and checks what the feature's
 * install-time action leaves behind: entries in the update bundle's configuration-scope
 * preferences, and a server.conf in the platform's install location. Both are cleared first, so
 * any values found afterwards come from this install. The agent, profile and install folders live
 * in a new temporary directory. The agent is stopped in finally whether or not the install
 * succeeds. The repository location comes from the simupdate.site system property.
 */
package com.nokia.wt.simulator.update.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Job 1: installing the simulator update feature from the stand-in update site (stubs/updatesite)
 * with the p2 engine runs the install-time action its p2 instructions name.
 */
class SimUpdateActionTest {

	/**
	 * The feature-group unit id queried from the site; iterator().next() throws if the site has no
	 * such unit.
	 */
	private static final String FEATURE = "com.nokia.wt.simulator.update.feature.feature.group";

	@Test
	void installingTheFeatureRunsTheActionWhichWritesPreferencesAndServerConf() throws Exception {
		IEclipsePreferences prefs = Ui.clearedPreferences();
		// server.conf sits directly in the running platform's install directory. Deleting it first
		// means a file read later was written by the action.
		File serverConf = new File(Platform.getInstallLocation().getURL().getFile(), "server.conf");
		serverConf.delete();

		Path dir = Files.createTempDirectory("simupdate-install");
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IProvisioningAgentProvider provider = context.getService(context.getServiceReference(IProvisioningAgentProvider.class));
		// The agent's p2 data goes under the temporary directory, so the install is recorded there
		// and not in the running IDE's profile.
		IProvisioningAgent agent = provider.createAgent(dir.resolve("p2").toUri());
		try {
			URI site = new File(System.getProperty("simupdate.site")).toURI();
			IMetadataRepository repository = agent.getService(IMetadataRepositoryManager.class).loadRepository(site, new NullProgressMonitor());
			IInstallableUnit feature = repository.query(QueryUtil.createIUQuery(FEATURE), null).iterator().next();
			// The profile installs into dir/ide. It fixes the environment to linux, gtk and
			// x86_64, so units filtered by platform resolve the same way on any machine that runs
			// the test.
			IProfile profile = agent.getService(IProfileRegistry.class).addProfile("ide", Map.of(
					IProfile.PROP_INSTALL_FOLDER, dir.resolve("ide").toString(),
					IProfile.PROP_CACHE, dir.resolve("ide").toString(),
					IProfile.PROP_ENVIRONMENTS, "osgi.os=linux,osgi.ws=gtk,osgi.arch=x86_64"));

			// what the planner adds in the IDE, where com.nokia.wt.simulator.update already runs
			ProvisioningContext from = new ProvisioningContext(agent);
			// Metadata and artifacts both come from the same local site.
			from.setMetadataRepositories(site);
			from.setArtifactRepositories(site);
			IEngine engine = agent.getService(IEngine.class);
			IProvisioningPlan plan = engine.createPlan(profile, from);
			plan.addInstallableUnit(feature);
			// The default phase set includes the install and configure phases, where touchpoint
			// instructions run. The status text is the failure message if it is not OK.
			IStatus installed = engine.perform(plan, PhaseSetFactory.createDefaultPhaseSet(), new NullProgressMonitor());
			assertTrue(installed.isOK(), installed.toString());
		} finally {
			agent.stop();
		}

		// The action must record the version of the running update bundle, so that is the expected
		// value.
		String version = Platform.getBundle("com.nokia.wt.simulator.update").getVersion().toString();
		// the simulator update is marked pending (written on a thread of its own)
		Ui.waitFor(() -> "pending".equals(prefs.get("updatedStatus", null)), 10000);
		// Ui.waitFor returns silently on timeout. This assertion turns a timeout into a failure
		// that shows the actual value.
		assertEquals("pending", prefs.get("updatedStatus", null));
		assertEquals(version, prefs.get("updateVersion", null));
		// the update-site version for com.nokia.wrt.s40's start-up
		assertEquals("updateSitePending", prefs.get("updatedSiteStatus", null));
		assertEquals(version, prefs.get("updateSiteVersion", null));
		// server.conf from the settings: a .com upload host is the rest of the world
		Properties conf = new Properties();
		// Throws FileNotFoundException, failing the test, if the action wrote no server.conf.
		try (InputStream in = new FileInputStream(serverConf)) {
			conf.load(in);
		}
		assertEquals("upload.example.com", conf.getProperty("geo.uploadHost"));
		assertEquals("vision.example.com", conf.getProperty("geo.visionServer"));
		assertEquals("Rest of the World", conf.getProperty("geo.location"));
		assertEquals("127.0.0.1", conf.getProperty("geo.productionHost"));
	}
}
