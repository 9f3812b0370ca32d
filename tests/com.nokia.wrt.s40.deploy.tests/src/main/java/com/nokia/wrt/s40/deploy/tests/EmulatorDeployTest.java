/*
 * Deploys a new project with the emulator choice, giving a temporary folder as the device name. It
 * then checks that the project's files were written there while a file already present remains.
 */
package com.nokia.wrt.s40.deploy.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

/** Deploy Web App to the emulator: the package's files are merged into the emulator's folder. */
class EmulatorDeployTest {

	@Test
	void packageMergedIntoTheEmulatorFolder() throws Exception {
		Path folder = Files.createTempDirectory("emulator");
		// A file the project lacks shows the deploy merges into the folder instead of replacing
		// it.
		Files.writeString(folder.resolve("other.txt"), "kept");
		IPreferenceStore preferences = Phones.preferences();
		preferences.setValue("wrtDeploychoicePreference", "EMULATOR");
		preferences.setValue("selectedDeviceName", folder.toString());
		try {
			IProject project = Phones.project("EmulatorDeployApp");
			Phones.deploy(project);
		} finally {
			// Restores the device choice and None even when deploy fails, so later tests start
			// from Bluetooth defaults.
			preferences.setValue("wrtDeploychoicePreference", "DEVICE");
			preferences.setValue("selectedDeviceName", DeployPreferencesTest.NONE);
		}
		assertTrue(Files.readString(folder.resolve("index.html")).contains("Hello"));
		assertTrue(Files.exists(folder.resolve("config.xml")));
		assertTrue(Files.exists(folder.resolve("other.txt")));
	}
}
