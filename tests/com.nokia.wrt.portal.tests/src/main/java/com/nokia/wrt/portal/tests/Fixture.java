package com.nokia.wrt.portal.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.IAgentLocation;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProfileScope;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mortbay.util.ajax.JSON;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.PortalPreferences;
import com.nokia.wrt.s40.ServerConfig;

/**
 * The stand-in servers (stubs/servers, portal and web app manager areas) on a free port with a copy
 * of the portal data, the settings pointed at them, the p2 profile standing for the product, and
 * requests to the portal's local server as the portal page makes them.
 */
final class Fixture {

	/** The product unit and the version the test profile holds of it. */
	static final String PRODUCT = "com.nokia.ide.rcp";
	static final String PRODUCT_VERSION = "1.2.3.v20120514";

	static Path root;
	static String base;
	private static Process server;

	private Fixture() {
	}

	/** Starts the servers once; points the portal and the production (query) host at them; makes the profile. */
	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Path script = Paths.get(System.getProperty("wrt.stubServer"));
		root = Files.createTempDirectory("portal-server");
		copy(script.resolveSibling("data").resolve("portal"), root.resolve("portal"));
		Path portFile = root.resolve("port");
		server = new ProcessBuilder("python3", script.toString(), "--root", root.toString(), "--port-file",
				portFile.toString()).redirectErrorStream(true).redirectOutput(root.resolve("server.log").toFile()).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		assertTrue(waitFor(() -> Files.exists(portFile), 20000), "the stand-in server did not start");
		String host = "127.0.0.1:" + Files.readString(portFile).trim();
		base = "http://" + host + "/portal/";
		System.setProperty(PortalPreferences.SETTING, base);
		// server.conf is filled from the settings only when it is new, as on an IDE's first start
		System.setProperty("productionHost", host);
		Files.deleteIfExists(Paths.get(Platform.getInstallLocation().getURL().getFile(), "server.conf"));
		ServerConfig.getInstance().initialize();
		makeProfile();
	}

	/**
	 * A test runtime is no p2-managed product: the running agent's profile PortalTest (the
	 * setting eclipse.p2.profile makes it the SELF profile) is made anew, installing into a
	 * temporary folder, trusting all content, and holds the product unit as a product
	 * installation does.
	 */
	private static void makeProfile() throws Exception {
		IProvisioningAgent agent = PortalPlugin.getDefault().getProvisioningAgent();
		IProfileRegistry registry = agent.getService(IProfileRegistry.class);
		String self = System.getProperty("eclipse.p2.profile");
		if (registry.getProfile(self) != null) {
			registry.removeProfile(self);
		}
		String folder = Files.createTempDirectory("portal-install").toString();
		IProfile profile = registry.addProfile(self, Map.of(IProfile.PROP_INSTALL_FOLDER, folder, IProfile.PROP_CACHE,
				folder, IProfile.PROP_ENVIRONMENTS, "osgi.os=linux,osgi.ws=gtk,osgi.arch=" + Platform.getOSArch()));
		// the user's choice "always trust" for the profile: p2 asks no more about the stand-in site's
		// authority and unsigned content
		IEclipsePreferences trust = new ProfileScope(agent.getService(IAgentLocation.class), self)
				.getNode("org.eclipse.equinox.p2.engine");
		trust.putBoolean("trustAllAuthorities", true);
		trust.putBoolean("trustAlways", true);
		trust.flush();
		InstallableUnitDescription product = new InstallableUnitDescription();
		product.setId(PRODUCT);
		product.setVersion(Version.create(PRODUCT_VERSION));
		product.addProvidedCapabilities(List.of(MetadataFactory.createProvidedCapability(
				IInstallableUnit.NAMESPACE_IU_ID, PRODUCT, Version.create(PRODUCT_VERSION))));
		IEngine engine = agent.getService(IEngine.class);
		IProvisioningPlan plan = engine.createPlan(profile, null);
		plan.addInstallableUnit(MetadataFactory.createInstallableUnit(product));
		IStatus status = engine.perform(plan, null);
		assertTrue(status.isOK(), status.toString());
		assertEquals(profile.getProfileId(), registry.getProfile(IProfileRegistry.SELF).getProfileId());
	}

	/** The portal's answer to a request with the query (e.g. "list" or "install=ID"), as text. */
	static String ask(String query) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(actionUrl(query)).openConnection();
		assertEquals(200, c.getResponseCode(), query);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The portal's JSON answer, parsed (arrays as Object[], objects as Map). */
	static Object askJson(String query) throws IOException {
		return JSON.parse(ask(query));
	}

	static String actionUrl(String query) throws IOException {
		String page = PortalPlugin.getDefault().getPortalUrl();
		return page.substring(0, page.lastIndexOf('/') + 1) + "action?" + query;
	}

	/** The add-ons of an answer of the list kind. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> addons(String keyword) throws IOException {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Object o : (Object[]) askJson(keyword)) {
			result.add((Map<String, Object>) o);
		}
		return result;
	}

	/** The requests the stand-in server has answered ("GET /path HTTP/1.1" 200 ...). */
	static List<String> serverLog() throws IOException {
		return Files.readAllLines(root.resolve("server.log"));
	}

	static Path catalogue() {
		return root.resolve("portal/addons/addons.xml");
	}

	static URI site() {
		return URI.create(base + "addons/site/");
	}

	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs action and waits for a wizard dialog to open (also from inside its modal loop): returns
	 * the wizard's class name followed by the texts of the items its page lists, then closes it.
	 * A message or error dialog opening instead is closed and returned as "dialog: TITLE".
	 */
	static List<String> closeWizard(Runnable action) throws InterruptedException {
		Display display = Display.getCurrent();
		List<String> seen = new ArrayList<>();
		boolean[] closed = new boolean[1];
		long end = System.currentTimeMillis() + 60000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible()
							&& (shell.getData() instanceof MessageDialog || shell.getData() instanceof ErrorDialog)) {
						// a message instead of the wizard: record it and go on instead of hanging
						seen.add("dialog: " + shell.getText());
						((Window) shell.getData()).close();
						closed[0] = true;
						return;
					}
					if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof WizardDialog) {
						WizardDialog dialog = (WizardDialog) shell.getData();
						List<String> items = new ArrayList<>();
						collect(shell, items);
						String wizard = dialog.getCurrentPage() == null ? ""
								: dialog.getCurrentPage().getWizard().getClass().getName();
						boolean filled = items.stream().anyMatch(s -> !s.isBlank());
						if ((!filled && System.currentTimeMillis() < end) || !dialog.close()) {
							break; // the page is still being filled, or the dialog is busy
						}
						seen.add(wizard);
						seen.addAll(items);
						closed[0] = true;
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(100, this);
				}
			}
		});
		action.run();
		waitFor(() -> closed[0], 70000);
		return seen;
	}

	private static void collect(Composite parent, List<String> items) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Tree) {
				collect(((Tree) c).getItems(), Math.max(1, ((Tree) c).getColumnCount()), items);
			} else if (c instanceof Table) {
				for (TableItem item : ((Table) c).getItems()) {
					for (int i = 0; i < Math.max(1, ((Table) c).getColumnCount()); i++) {
						items.add(item.getText(i));
					}
				}
			} else if (c instanceof Composite) {
				collect((Composite) c, items);
			}
		}
	}

	private static void collect(TreeItem[] treeItems, int columns, List<String> items) {
		for (TreeItem item : treeItems) {
			for (int i = 0; i < columns; i++) {
				items.add(item.getText(i));
			}
			collect(item.getItems(), columns, items);
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
