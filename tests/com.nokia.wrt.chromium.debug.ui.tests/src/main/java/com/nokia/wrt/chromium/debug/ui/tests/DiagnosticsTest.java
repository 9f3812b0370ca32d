/*
 * Runs the network diagnostics command once against servers from Fixture. It then checks the
 * written networkinfo log for the OS name, local IP, the connection and DNS results for the
 * fixture host, the last-upload preferences, the ping output and the closing line. Finally it
 * checks that the diagnostics view is open on the active page.
 */
package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.s40.S40Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Run Network Diagnostics: the log of the checks, shown in its view and written to networkinfo.log. */
class DiagnosticsTest {

	@BeforeAll
	static void servers() throws Exception {
		Fixture.startServers();
	}

	@Test
	void diagnosticsLogTheSystemTheConnectionsAndTheLastUpload() throws Exception {
		IPreferenceStore prefs = com.nokia.wrt.Activator.getDefault().getPreferenceStore();
		// The last-upload section of the log reads these two preference keys, so they are set to
		// known values here.
		prefs.setValue("com.nokia.wrt.s40.lastUploadProject", "diagApp");
		prefs.setValue("com.nokia.wrt.s40.lastUploadStatus", "Uploaded at noon");
		Path log = Paths.get(S40Util.getNetworkLogfileName());
		// Deleted first, so the read below sees only this run's output.
		Files.deleteIfExists(log);

		// The command runs under a job whose name begins with a space, and the test waits up to
		// 180 s for that job.
		Fixture.runAndWaitForJob(" Running Network Trace", () -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.nokia.wrt.s40.networkDiagnostics", null), 180000);

		String text = Files.readString(log);
		assertTrue(text.contains("Operating System : " + System.getProperty("os.name")), text);
		assertTrue(text.contains("IP:127.0.0.1\n"), text);
		assertTrue(text.contains("Trying to connect to http://" + Fixture.host + "\nConnection SUCCESS"), text);
		assertTrue(text.contains("DNS Resolution of " + Fixture.host + " : 127.0.0.1"), text);
		assertTrue(text.contains("Last Uploaded project :  diagApp\nResult :  Uploaded at noon"), text);
		// Linux: ping (Debian iputils-ping) of the bare host, the port cut off
		assertTrue(text.contains("--- 127.0.0.1 ping statistics ---"), text);
		// endsWith proves that the completion line is the very last text written.
		assertTrue(text.endsWith("Running Network Trace Utility Completed..........."), text);
		// The run must also leave the diagnostics view open on the active page.
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.nokia.wrt.s40.Diagnotics"));
	}
}
