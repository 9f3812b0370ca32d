/*
 * Runs the EULA check against a local HTTP server in a set order, and the tests share its state.
 * The class start launches a Python server on a temporary root and points the check's URL setting
 * at it. Each test then runs the check or the view command through Ui.answer, which presses a
 * button in the EULA dialog. It asserts on the dialog's texts and on the files in the OSGi
 * configuration area. Later tests rely on what earlier ones accepted.
 */
package com.nokia.ide.rcp.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.nokia.ide.rcp.Messages;
import com.nokia.ide.rcp.UpdateEULA;

/**
 * The EULA check against the stand-in EULA server (stubs/servers), in the order a user meets it.
 * The check the workbench ran at start found no server, so nothing has been accepted yet.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EulaTest {

	private static final String SETTING = "com.nokia.ide.rcp.eulaConfURL";

	private static Path root;
	private static Process server;
	private static String oldSetting;

	@BeforeAll
	static void startServer() throws Exception {
		// Waits for the start-up EULA job to end first, so it cannot show a dialog during these
		// tests.
		Ui.awaitStartup();
		root = Files.createTempDirectory("eula-server");
		Files.createDirectories(root.resolve("eula"));
		publish("1001", "First licence text.");
		Path portFile = root.resolve("port");
		// The script path comes from the wrt.stubServer property; the server writes its chosen
		// port to portFile, and its output goes to server.log under the root.
		server = new ProcessBuilder("python3", System.getProperty("wrt.stubServer"), "--root", root.toString(),
				"--port-file", portFile.toString()).redirectErrorStream(true)
				.redirectOutput(root.resolve("server.log").toFile()).start();
		Ui.waitFor(() -> Files.exists(portFile), 20000);
		oldSetting = System.getProperty(SETTING);
		System.setProperty(SETTING, "http://127.0.0.1:" + Files.readString(portFile).trim() + "/eula/eula.conf");
	}

	@AfterAll
	static void stopServer() {
		System.setProperty(SETTING, oldSetting);
		server.destroy();
	}

	@Test
	@Order(0)
	void viewEulaBeforeAnyLicenceSaysItIsNotAvailable() throws Exception {
		assertFalse(configFile("eula.txt").exists());
		// Does not wait for the EULA job; the dialog is answered with OK while the command runs.
		Ui.Seen seen = Ui.answer(IDialogConstants.OK_LABEL, EulaTest::viewEula, false);
		assertTrue(seen.texts.contains(Messages.WDEEulaCheck_EulaNotAvailable), seen.texts.toString());
	}

	@Test
	@Order(1)
	void firstRunShowsTheServersLicenceAndAcceptRecordsTimestampAndVersion() throws Exception {
		Ui.Seen seen = check();
		assertTrue(seen.shown);
		assertTrue(seen.texts.contains("First licence text."), seen.texts.toString());
		// Acceptance wrote timestamp 1001 from the server and the running com.nokia.ide.rcp bundle
		// version.
		Properties accepted = acceptedState();
		assertEquals("1001", accepted.getProperty("timestamp"));
		assertEquals(Platform.getBundle("com.nokia.ide.rcp").getVersion().toString(), accepted.getProperty("acceptedWDEVersion"));
	}

	@Test
	@Order(2)
	void secondCheckWithNothingNewShowsNoDialog() throws Exception {
		// The server's timestamp still equals the accepted 1001, so no dialog opens.
		assertFalse(check().shown);
		assertEquals("1001", acceptedState().getProperty("timestamp"));
	}

	@Test
	@Order(3)
	void newServerTimestampDownloadsTheNewLicenceAndAsksAgain() throws Exception {
		// A newer server timestamp, 1002, must make the check fetch the text again and ask for
		// acceptance.
		publish("1002", "Second licence text.");
		Ui.Seen seen = check();
		assertTrue(seen.texts.contains("Second licence text."), seen.texts.toString());
		assertEquals("Second licence text.", Files.readString(configFile("eula.txt").toPath()));
		assertEquals("1002", acceptedState().getProperty("timestamp"));
	}

	@Test
	@Order(4)
	void viewEulaShowsTheLicenceWithOnlyAnOkButton() throws Exception {
		Ui.Seen seen = Ui.answer(Messages.WDEEulaCheck_OK, EulaTest::viewEula, false);
		assertTrue(seen.texts.contains("Second licence text."), seen.texts.toString());
		assertEquals(List.of(Messages.WDEEulaCheck_OK), seen.buttons);
		// Only viewing the licence leaves the accepted timestamp unchanged.
		assertEquals("1002", acceptedState().getProperty("timestamp"));
	}

	private static Ui.Seen check() throws InterruptedException {
		// Presses Accept and waits until no job named like the EULA title runs.
		return Ui.answer(Messages.WDEEulaCheck_AcceptLicense, () -> new UpdateEULA().checkForNewEula(), true);
	}

	private static void viewEula() {
		try {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.nokia.ide.rcp.viewEula", null);
		} catch (Exception e) {
			// Runnable cannot throw checked exceptions, so they are wrapped.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The server serves these files under eula/ of the root.
	 */
	private static void publish(String timestamp, String licence) throws Exception {
		Files.writeString(root.resolve("eula/eula.txt"), licence);
		Files.writeString(root.resolve("eula/timestamp"), timestamp);
	}

	private static File configFile(String name) throws Exception {
		// The configuration area property is a URL; its file part is the folder path.
		return new File(new URL(System.getProperty("osgi.configuration.area")).getFile(), name);
	}

	private static Properties acceptedState() throws Exception {
		// eula.conf holds a Java-serialized Properties object, not a text properties file.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configFile("eula.conf")))) {
			return (Properties) in.readObject();
		}
	}
}
