/*
 * Before each test, registers two update sites under the nicknames WDE Updates and WDE China
 * Updates in both the p2 metadata and artifact repository managers, and deletes server.conf from
 * the install location. The tests then run either S40SeverConfigStartup.earlyStartup, with the
 * update-site preferences marked pending, or UpdateSite.execute directly. Each test compares the
 * set of those two nicknames that the managers still know with the sites expected to remain.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.nokia.wrt.s40.S40SeverConfigStartup;
import com.nokia.wrt.s40.updatesite.UpdateSite;

/**
 * Job 3 (011 J11): at start, with a new or pending update-site version, the update site of the
 * other region (by nickname) is removed and the one of the region in server.conf kept.
 */
class UpdateSitesStartupTest {

	private static final String ROW = "WDE Updates";
	private static final String CHINA = "WDE China Updates";

	/**
	 * Index 0 is the metadata manager and index 1 the artifact manager. Only the startup test
	 * checks both, while the other tests check the artifact manager alone.
	 */
	private IRepositoryManager<?>[] managers;
	private File serverConf;

	@BeforeEach
	void registerBothSites() throws Exception {
		IProvisioningAgent agent = ProvisioningUI.getDefaultUI().getSession().getProvisioningAgent();
		managers = new IRepositoryManager<?>[] { agent.getService(IMetadataRepositoryManager.class),
				agent.getService(IArtifactRepositoryManager.class) };
		for (IRepositoryManager<?> manager : managers) {
			add(manager, URI.create("http://updates.example/wde/updates/"), ROW);
			add(manager, URI.create("http://updates.example/wde/china/updates/"), CHINA);
		}
		// server.conf lives in the install directory. Deleting it makes each test start without
		// one unless the test writes it.
		serverConf = new File(Platform.getInstallLocation().getURL().getFile(), "server.conf");
		serverConf.delete();
	}

	@Test
	void aPendingUpdateSiteVersionAtStartKeepsOnlyTheSiteOfTheRegion() throws Exception {
		writeServerConf("China");
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.nokia.wt.simulator.update");
		// The stored update-site version equals the installed bundle's version and the status is
		// pending, which is the case in which startup acts on the sites.
		prefs.put("updateSiteVersion", Platform.getBundle("com.nokia.wt.simulator.update").getVersion().toString());
		prefs.put("updatedSiteStatus", "updateSitePending");
		// flush persists the configuration-scope values before earlyStartup reads them.
		prefs.flush();

		new S40SeverConfigStartup().earlyStartup();
		// The startup work finishes on its own. The test runs the event loop for up to 30 seconds
		// until the status turns to updateSiteSuccess, and asserts it afterwards.
		waitFor(() -> "updateSiteSuccess".equals(prefs.get("updatedSiteStatus", null)), 30000);

		assertEquals("updateSiteSuccess", prefs.get("updatedSiteStatus", null));
		for (IRepositoryManager<?> manager : managers)
			assertEquals(Set.of(CHINA), nicknames(manager));
	}

	@Test
	void withoutServerConfAnUploadHostEndingInCnIsChinaAndAnyOtherTheRestOfTheWorld() throws Exception {
		String old = System.getProperty("uploadHost");
		try {
			System.setProperty("uploadHost", "upload.example.cn");
			// No server.conf exists here, since the setup deleted it, so the uploadHost system
			// property decides. A host ending in .cn keeps only the China site.
			UpdateSite.execute(new NullProgressMonitor());
			assertEquals(Set.of(CHINA), nicknames(managers[1]));

			// Calling the setup again registers the removed site once more and deletes
			// server.conf, so the second case starts from both sites.
			registerBothSites();
			System.setProperty("uploadHost", "upload.example.net");
			UpdateSite.execute(new NullProgressMonitor());
			assertEquals(Set.of(ROW), nicknames(managers[1]));
		} finally {
			// The previous uploadHost is restored, or cleared if there was none, so other tests
			// are not affected.
			if (old == null)
				System.clearProperty("uploadHost");
			else
				System.setProperty("uploadHost", old);
		}
	}

	@Test
	void anUnknownLocationRemovesNoSite() throws Exception {
		// This server.conf still names a .cn upload host, yet no site is removed. An unrecognised
		// geo.location therefore wins over the host.
		writeServerConf("Atlantis");
		UpdateSite.execute(new NullProgressMonitor());
		assertEquals(Set.of(ROW, CHINA), nicknames(managers[1]));
	}

	private static void add(IRepositoryManager<?> manager, URI site, String nickname) {
		manager.addRepository(site);
		manager.setRepositoryProperty(site, IRepository.PROP_NICKNAME, nickname);
	}

	/**
	 * Only the two test nicknames are collected, so any other sites the installation knows do not
	 * change the compared set.
	 */
	private static Set<String> nicknames(IRepositoryManager<?> manager) {
		Set<String> names = new TreeSet<>();
		for (URI site : manager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL)) {
			String nickname = manager.getRepositoryProperty(site, IRepository.PROP_NICKNAME);
			if (ROW.equals(nickname) || CHINA.equals(nickname))
				names.add(nickname);
		}
		return names;
	}

	/**
	 * Writes server.conf as a properties file whose geo.location is the given region. The other
	 * keys are the same in every test.
	 */
	private void writeServerConf(String location) throws Exception {
		Properties conf = new Properties();
		conf.setProperty("geo.uploadHost", "upload.example.cn");
		conf.setProperty("geo.visionServer", "vision.example.cn");
		conf.setProperty("geo.productionHost", "127.0.0.1");
		conf.setProperty("geo.location", location);
		try (OutputStream out = new FileOutputStream(serverConf)) {
			conf.store(out, null);
		}
	}

	/**
	 * Works like S40TestProjects.waitFor but returns nothing and sleeps 20 ms, so the caller must
	 * assert the condition itself afterwards.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
	}
}
