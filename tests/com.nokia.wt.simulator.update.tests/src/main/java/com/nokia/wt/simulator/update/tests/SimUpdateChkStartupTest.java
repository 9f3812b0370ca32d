/*
 * Covers the start-up side of the simulator update: the full earlyStartup path for a pending
 * update, extraction of an archive whose tar run prints a lot, and the rule for when an update is
 * due. Tests steer the start-up through the shared configuration preferences, starting from
 * Ui.clearedPreferences and then setting updateVersion and updatedStatus. Check subclasses the
 * start-up only to call its decision method from the test.
 */
package com.nokia.wt.simulator.update.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.nokia.wt.simulator.update.Messages;
import com.nokia.wt.simulator.update.SimUpdateChkStartup;
import com.nokia.wt.simulator.update.UpdateSimulator;

/** Job 2: the simulator update at workbench start, and when it is due. */
class SimUpdateChkStartupTest {

	/** Reaches the start-up's decision. */
	private static final class Check extends SimUpdateChkStartup {
		/**
		 * The last test reuses one instance and changes the preferences between calls, expecting
		 * each call to reflect the current values.
		 */
		boolean needed() {
			return isUpdateNeeded();
		}
	}

	/**
	 * Storing this version makes the stored and bundle versions equal.
	 */
	private static final String VERSION = Platform.getBundle("com.nokia.wt.simulator.update").getVersion().toString();

	@Test
	void aPendingUpdateAtStartReplacesTheSimulatorBesideTheIdeAndCyclesIt() throws Exception {
		File simDir = UpdateSimulator.getSimInstallDir();
		Files.createDirectories(simDir.toPath());
		Path old = simDir.toPath().resolve("old-simulator.txt");
		// A file present before the update, whose absence afterwards shows the install directory
		// was replaced rather than merged.
		Files.writeString(old, "the simulator before the update");
		Path log = Path.of(System.getenv("WRT_SIM_LOG"));
		// WRT_SIM_LOG names the log later searched for the start line. Deleting it means only this
		// run's start can match.
		Files.deleteIfExists(log);
		IEclipsePreferences prefs = Ui.clearedPreferences();
		prefs.put("updateVersion", VERSION);
		prefs.put("updatedStatus", "pending");
		// Flushed so the values are persisted before earlyStartup reads them.
		prefs.flush();

		new SimUpdateChkStartup().earlyStartup();
		// Pumps events for up to 60 s and closes whichever of the success or error dialog appears
		// first. On timeout seen.title stays null, and the next assertion fails with the collected
		// texts.
		Ui.Seen seen = Ui.closeDialog(60000, "Simulator Update Status", "Simulator Update Error");

		assertEquals("Simulator Update Status", seen.title, seen.texts.toString());
		// The expected label is the success message filled with the install directory's absolute
		// path, matched exactly.
		String message = MessageFormat.format(Messages.getString("sim_update_success_desc"), simDir.getAbsolutePath());
		assertTrue(seen.texts.contains(message), seen.texts.toString());
		// the stand-in from the bundle's archive replaced the old simulator
		File program = new File(simDir, "simulator");
		assertTrue(program.canExecute(), program + " is not an executable file");
		assertFalse(Files.exists(old));
		// it was started once (and closed again)
		assertTrue(Files.readString(log).contains("[simulator] started"), Files.readString(log));
		// Waits up to 10 s for updatedStatus to move from pending to success. The assertion after
		// it catches a timeout.
		Ui.waitFor(() -> "success".equals(prefs.get("updatedStatus", null)), 10000);
		assertEquals("success", prefs.get("updatedStatus", null));
	}

	@Test
	@Timeout(60)
	void anArchiveWhoseExtractionWritesMuchOutputIsExtracted() throws Exception {
		Path dir = Files.createTempDirectory("noisy");
		Path sim = Files.createDirectories(dir.resolve("simulator"));
		// files dated 2100: tar warns about each on standard error, some 150 kB in all
		for (int i = 0; i < 1000; i++) {
			// 1000 files, each with a 60-dash name suffix, making the tar output as large as the
			// comment above says.
			Path file = Files.writeString(sim.resolve("file-" + i + "-".repeat(60)), "x");
			Files.setLastModifiedTime(file, FileTime.fromMillis(4102444800000L));
		}
		File archive = dir.resolve("simulator.tar.gz").toFile();
		// Builds the archive with the system tar, which must exit with 0.
		assertEquals(0, new ProcessBuilder("tar", "-czf", archive.getPath(), "-C", dir.toString(), "simulator").start().waitFor());

		// Runs the Linux updater's extraction on this archive; @Timeout(60) turns a hang during
		// extraction into a failure.
		IStatus status = UpdateSimulator.SIM_LINUX_UPDATE.extractContent(archive);
		assertTrue(status.isOK(), status.toString());
		// Checking the last of the 1000 files shows extraction ran to the end and did not stop
		// partway.
		assertTrue(new File(UpdateSimulator.getSimInstallDir(), "file-999" + "-".repeat(60)).isFile());
	}

	@Test
	void anUpdateIsDueForANewerBundleOrAPendingOneAndNeverWithoutAStoredVersion() throws Exception {
		IEclipsePreferences prefs = Ui.clearedPreferences();
		Check check = new Check();
		// With cleared preferences there is no updateVersion, so no update is due.
		assertFalse(check.needed(), "no stored version");

		prefs.put("updateVersion", "0.9.0");
		prefs.put("updatedStatus", "success");
		// Stored 0.9.0 is older than the bundle, so an update is due even though the status is
		// success.
		assertTrue(check.needed(), "bundle newer than the stored version");

		prefs.put("updateVersion", VERSION);
		// Same version and status success: nothing to do.
		assertFalse(check.needed(), "same version, updated");

		prefs.put("updatedStatus", "pending");
		// Same version but status pending: the update is due again.
		assertTrue(check.needed(), "same version, pending");
	}
}
