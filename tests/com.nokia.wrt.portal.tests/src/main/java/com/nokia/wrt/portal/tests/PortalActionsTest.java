/*
 * Runs the portal's action keywords against the server that Fixture.start launches, in the order
 * the Order annotations fix. Later tests depend on earlier ones: order 4 installs the add-on's
 * feature into the profile, and the updatelist and uninstall tests need it there. Tests that edit
 * the catalogue restore its original text in finally, so later tests still see a single add-on.
 * Keywords that open a wizard run through Fixture.closeWizard, which closes the dialog and returns
 * its class name and listed items.
 */
package com.nokia.wrt.portal.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.nokia.wrt.portal.PortalPlugin;

/**
 * Each keyword of the portal through its local server, as the portal page asks, against the
 * stand-in catalogue (one add-on, whose update site is the p2 repository the build makes), the
 * stand-in blog and web app manager, and the test profile standing for the product.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PortalActionsTest {

	/**
	 * The catalogue id of the only add-on; its feature unit on the update site is this id plus
	 * ".feature.group".
	 */
	private static final String ADDON = "com.example.webtools.hello";

	@BeforeAll
	static void start() throws Exception {
		// Fixture.start returns at once after its first call, so the server and profile are shared
		// by every test.
		Fixture.start();
	}

	@Test
	@Order(0)
	void productinfoGivesTheProductUnitsVersionInTheProfileWithoutQualifier() throws Exception {
		// The version is the profile's product version with the qualifier dropped, leaving 1.2.3.
		// The platform comes from the osgi.os value that Fixture gave the profile's environments.
		Map<?, ?> info = (Map<?, ?>) Fixture.askJson("productinfo");
		assertEquals("wde", info.get("Product"));
		assertEquals("1.2.3", info.get("Version"));
		assertEquals("linux", info.get("Platform"));
	}

	@Test
	@Order(1)
	void listGivesTheCataloguesAddonNotInstalled() throws Exception {
		// This runs before any install, so the add-on is reported as not installed.
		List<Map<String, Object>> addons = Fixture.addons("list");
		assertEquals(List.of(ADDON), ids(addons));
		Map<String, Object> addon = addons.get(0);
		assertEquals("Hello Library", addon.get("name"));
		assertEquals(Fixture.base + "addons/site/", addon.get("link"));
		assertEquals(Fixture.base + "addons/icons/hello.png", addon.get("icon"));
		assertEquals("Example Web Tools", addon.get("publisher_name"));
		assertEquals(Boolean.FALSE, addon.get("installed"));
	}

	@Test
	@Order(2)
	void websdklistGivesOnlyTheSystemAddons() throws Exception {
		// The original text is kept so that finally can restore it even if an assertion fails.
		String original = Files.readString(Fixture.catalogue());
		try {
			// Inserts a second add-on of type system just before the closing addons tag.
			Files.writeString(Fixture.catalogue(), original.replace("</addons>",
					"<addon type=\"system\"><id>com.example.webtools.sdk</id><name>Web SDK</name></addon></addons>"));
			assertEquals(List.of("com.example.webtools.sdk"), ids(Fixture.addons("websdklist")));
			// websdklist returns only the system add-on, while list returns both add-ons.
			assertEquals(2, Fixture.addons("list").size());
		} finally {
			Files.writeString(Fixture.catalogue(), original);
		}
	}

	@Test
	@Order(3)
	void installOpensTheP2InstallWizardForTheAddonsFeatureFromItsUpdateSite() throws Exception {
		// The log size is taken first, so only requests made after this point are searched.
		int before = Fixture.serverLog().size();
		List<String> seen = Fixture.closeWizard(() -> ask("install=" + ADDON));
		assertFalse(seen.isEmpty(), "no wizard opened");
		// The wizard's class name must end in InstallWizard without containing Uninstall.
		assertTrue(seen.get(0).endsWith("InstallWizard") && !seen.get(0).contains("Uninstall"), seen.toString());
		assertTrue(seen.contains("Hello Library"), seen.toString());
		List<String> log = Fixture.serverLog();
		// Opening the wizard must have fetched something under the add-on's update site from the
		// server.
		assertTrue(log.subList(before, log.size()).stream().anyMatch(l -> l.contains("\"GET /portal/addons/site/")),
				log.toString());
	}

	@Test
	@Order(4)
	void installedlistGivesTheAddonOnceItsFeatureIsInTheProfile() throws Exception {
		// This relies on order 3 having closed the wizard without installing anything.
		assertTrue(Fixture.addons("installedlist").isEmpty());
		installFeature();
		List<Map<String, Object>> installed = Fixture.addons("installedlist");
		assertEquals(List.of(ADDON), ids(installed));
		assertEquals(Boolean.TRUE, installed.get(0).get("installed"));
		// update is false because the catalogue version equals the installed one.
		assertEquals(Boolean.FALSE, installed.get(0).get("update"));
	}

	@Test
	@Order(5)
	void updatelistGivesTheInstalledAddonWhenTheCatalogueHasANewerVersion() throws Exception {
		assertTrue(Fixture.addons("updatelist").isEmpty());
		String original = Files.readString(Fixture.catalogue());
		try {
			// Raising the catalogue version from 1.0.0 to 1.1.0 makes it newer than the installed
			// feature, so updatelist reports it.
			Files.writeString(Fixture.catalogue(), original.replace(">1.0.0</version>", ">1.1.0</version>"));
			List<Map<String, Object>> updates = Fixture.addons("updatelist");
			assertEquals(List.of(ADDON), ids(updates));
			assertEquals(Boolean.TRUE, updates.get(0).get("update"));
		} finally {
			Files.writeString(Fixture.catalogue(), original);
		}
	}

	@Test
	@Order(6)
	void uninstallOpensTheP2UninstallWizardForTheInstalledFeature() throws Exception {
		// This needs the feature that order 4 installed, since only installed features can be
		// uninstalled.
		List<String> seen = Fixture.closeWizard(() -> ask("uninstall=" + ADDON));
		assertFalse(seen.isEmpty(), "no wizard opened");
		assertTrue(seen.get(0).endsWith("UninstallWizard"), seen.toString());
		assertTrue(seen.contains("Hello Library"), seen.toString());
	}

	@Test
	@Order(7)
	void openbrowserOpensTheAddressInAnExternalBrowser() throws Exception {
		String url = "http://www.example.com/webtools/forum/?topic=1&page=2";
		// Encoding keeps the '&' and '?' inside the address from being read as parts of the action
		// query; the answer is an empty JSON array.
		assertEquals("[]", Fixture.ask("openbrowser=" + URLEncoder.encode(url, StandardCharsets.UTF_8)));
		// waitFor pumps display events for up to 10 seconds while waiting for the address to be
		// recorded as opened.
		assertTrue(Fixture.waitFor(() -> RecordingBrowserSupport.OPENED.contains(url), 10000),
				RecordingBrowserSupport.OPENED.toString());
	}

	@Test
	@Order(8)
	void blogcontentGivesTheBlogFeedAsTheServerHasIt() throws Exception {
		// The blog answer must equal the feed file that the server serves from its data copy,
		// character for character.
		assertEquals(Files.readString(Fixture.root.resolve("portal/blog/news.xml")), Fixture.ask("blogcontent=news"));
	}

	@Test
	@Order(9)
	void queryWebAppByEmailTellsWhetherTheWebAppManagerHasAppsOfTheAddress() throws Exception {
		// A web app config with an author email is placed under the server's webapps folder. The
		// response code is 0 for that email and 1 for an email no app has; %40 is the encoded '@'.
		Path app = Files.createDirectories(Fixture.root.resolve("webapps/apps/app1"));
		Files.writeString(app.resolve("config.xml"), "<widget xmlns=\"http://www.w3.org/ns/widgets\">"
				+ "<author email=\"dev@example.com\">Dev</author></widget>");
		assertEquals(Map.of("response_code", "0"), Fixture.askJson("queryWebAppByEmail=dev%40example.com"));
		assertEquals(Map.of("response_code", "1"), Fixture.askJson("queryWebAppByEmail=nobody%40example.com"));
	}

	/** Installs the add-on's feature from the stand-in site into the profile, as the install wizard's Finish does. */
	private static void installFeature() throws Exception {
		// Loads the update site, takes the first unit matching the feature-group id, and limits
		// both metadata and artifacts to that site. Resolution and the install job each run
		// modally and must return OK. If no unit matches, next() throws NoSuchElementException.
		IProvisioningAgent agent = PortalPlugin.getDefault().getProvisioningAgent();
		IMetadataRepository site = agent.getService(IMetadataRepositoryManager.class).loadRepository(Fixture.site(), null);
		IInstallableUnit feature = site.query(QueryUtil.createIUQuery(ADDON + ".feature.group"), null).iterator().next();
		InstallOperation install = new InstallOperation(new ProvisioningSession(agent), List.of(feature));
		install.getProvisioningContext().setMetadataRepositories(Fixture.site());
		install.getProvisioningContext().setArtifactRepositories(Fixture.site());
		IStatus resolved = install.resolveModal(new NullProgressMonitor());
		assertTrue(resolved.isOK(), resolved.toString());
		IStatus installed = install.getProvisioningJob(null).runModal(new NullProgressMonitor());
		assertTrue(installed.isOK(), installed.toString());
	}

	private static List<Object> ids(List<Map<String, Object>> addons) {
		// Maps each add-on to its id, keeping the answer's order.
		return addons.stream().map(a -> a.get("id")).collect(Collectors.toList());
	}

	/**
	 * Runnable cannot throw checked exceptions, so the IOException is rethrown unchecked for use
	 * in closeWizard lambdas.
	 */
	private static void ask(String query) {
		try {
			Fixture.ask(query);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
