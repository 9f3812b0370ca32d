/*
 * Drives the Deploy preference page: it searches for the Bluetooth phone, selects it and presses
 * the launcher install button. A dialog answer armed through Phones.answer captures the result
 * dialog's text and presses OK. The JAD and JAR in the core bundle are then compared byte for byte
 * with what the phone received, and the phone's log must show the install.
 */
package com.nokia.wrt.s40.deploy.tests;

import static com.nokia.wrt.s40.deploy.tests.Phones.find;
import static com.nokia.wrt.s40.deploy.tests.Phones.press;
import static com.nokia.wrt.s40.deploy.tests.Phones.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.deploy.DeployMessages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Deploy page, "Click here": the Bluetooth Launcher's JAD and JAR are pushed to the chosen phone. */
class BluetoothLauncherInstallTest {

	@BeforeAll
	static void phones() throws Exception {
		Phones.start();
	}

	@Test
	void launcherFilesPushedToThePhone() throws Exception {
		// Resetting the choice to None lets the search and selection below decide the phone, not a
		// value left by an earlier test.
		Phones.preferences().setValue("selectedDeviceName", DeployPreferencesTest.NONE);
		PreferenceDialog dialog = DeployPreferencesTest.open();
		try {
			Composite page = DeployPreferencesTest.page(dialog);
			DeployPreferencesTest.searchAndSelect(page);
			String[] shown = new String[1];
			// The answer is armed before the press because pressing may open the dialog; the
			// one-element array lets the lambda hand the text back.
			Phones.answer(DeployMessages.getString("DeployPreferencePage.BTLauncherDialogTitle"), "OK", text -> shown[0] = text);
			press(find(page, Button.class, DeployMessages.getString("DeployPreferencePage.BtClickHereButtonLabel")));
			// If no dialog of that title appeared within 60 s, shown stays null and this fails.
			assertTrue(waitFor(() -> shown[0] != null, 60000), "no result dialog");
			assertEquals(DeployMessages.getString("DeployPreferencePage.BTLauncherDeploySuccess"), shown[0]);
		} finally {
			// Closing in finally keeps a failed assertion from leaving the preference dialog open
			// for the next test.
			dialog.close();
		}
		for (String name : new String[] { "BluetoothLauncher.jad", "BluetoothLauncher.jar" }) {
			File shipped = new File(FileLocator.toFileURL(Platform.getBundle("com.nokia.wrt").getEntry("BluetoothLauncher/" + name)).getFile());
			Path received = Phones.btPhone.resolve("received").resolve(name);
			assertTrue(Files.exists(received), name + " not received");
			assertArrayEquals(Files.readAllBytes(shipped.toPath()), Files.readAllBytes(received));
		}
		assertTrue(Phones.log(Phones.btPhone).contains("installed BluetoothLauncher"), Phones.log(Phones.btPhone));
	}
}
