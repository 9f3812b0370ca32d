package com.nokia.wrt.s40.deploy.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.deploy.UploadConstants;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deploy Web App in Bluetooth mode: the app is uploaded, its start URL shortened, and the URL sent
 * to the Bluetooth Launcher of the chosen phone, which opens it.
 */
class BluetoothDeployTest {

	@BeforeAll
	static void phones() throws Exception {
		Phones.start();
	}

	@Test
	void urlDeliveredToTheChosenPhone() throws Exception {
		IPreferenceStore preferences = Phones.preferences();
		preferences.setValue("usbDeploymentMode", false);
		preferences.setValue("wrtDeploychoicePreference", "DEVICE");
		preferences.setValue("selectedDeviceName", Phones.BT_PHONE);
		preferences.setValue("alwaysShowTinyUrl", "false");
		IProject project = Phones.project("BluetoothDeployApp");

		Phones.deploy(project);

		String startUrl = project.getPersistentProperty(UploadConstants.START_URL_PROPERTY);
		assertNotNull(startUrl, "the app was not uploaded");
		assertTrue(Phones.waitFor(() -> Phones.log(Phones.btPhone).contains("launch browser " + startUrl + "\n"), 10000),
				Phones.log(Phones.btPhone));
		// the start URL was shortened
		String links = Files.readString(Phones.root.resolve("servers/urlshortener/links.txt"));
		assertTrue(links.contains(" " + startUrl + "\n"), links);
	}
}
