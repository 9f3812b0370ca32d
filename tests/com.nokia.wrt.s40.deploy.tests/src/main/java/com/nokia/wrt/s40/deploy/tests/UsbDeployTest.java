package com.nokia.wrt.s40.deploy.tests;

import static com.nokia.wrt.s40.deploy.tests.Phones.find;
import static com.nokia.wrt.s40.deploy.tests.Phones.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deploy.UploadConstants;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deploy Web App in USB mode to a phone without the USB Launcher: the dialog offers to install
 * it; after installing (the native library copies the MIDlet onto the phone, which starts it) the
 * framed URL goes over the serial port and the MIDlet opens it in the phone's browser.
 */
class UsbDeployTest {

	@BeforeAll
	static void phones() throws Exception {
		Phones.start();
	}

	@Test
	void launcherInstalledThenUrlOpenedOnThePhone() throws Exception {
		IPreferenceStore preferences = Phones.preferences();
		preferences.setValue("usbDeploymentMode", true);
		preferences.setValue("wrtDeploychoicePreference", "DEVICE");
		preferences.setValue("alwaysShowTinyUrl", "false");
		IProject project = Phones.project("UsbDeployApp");
		List<String> steps = new ArrayList<String>();
		try {
			driveDialog(steps);
			Phones.deploy(project);
			assertTrue(Phones.waitFor(() -> steps.contains("closed"), 90000), "dialog steps: " + steps);
		} finally {
			preferences.setValue("usbDeploymentMode", false);
		}
		String noLauncher = DeployMessages.getString("USBDeployment.USBDeployDialogNoLauncher");
		assertEquals(List.of(noLauncher, "deploy", noLauncher, "install",
				MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeployDialogLauncherInstalled"), Phones.USB_PHONE),
				"deploy", "closed"), steps);
		String startUrl = project.getPersistentProperty(UploadConstants.START_URL_PROPERTY);
		assertNotNull(startUrl, "the app was not uploaded");
		assertTrue(Phones.waitFor(() -> Phones.log(Phones.usbPhone)
				.contains("launch Nokia/OviBrowser com.nokia.mid.impl.isa.launch_URI=" + startUrl + "\n"), 10000),
				Phones.log(Phones.usbPhone));
	}

	/**
	 * Drives the USB Deployment dialog as a user would: a Deploy that finds no launcher, Install,
	 * and Deploy again once the phone runs the launcher; records the dialog's texts and the presses.
	 */
	private static void driveDialog(List<String> steps) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 120000;
		boolean[] opened = new boolean[1];
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			Shell shell = Phones.shell("USB Deployment");
			if (shell == null) {
				if (opened[0]) {
					steps.add("closed");
					return;
				}
			} else {
				opened[0] = true;
				Button deploy = find(shell, Button.class, DeployMessages.getString("USBDeployment.USBDeployDialogDeploy"));
				Button install = find(shell, Button.class, DeployMessages.getString("USBDeployment.USBDeployDialogInstall"));
				String title = find(shell, Text.class, null).getText();
				boolean running = Phones.log(Phones.usbPhone).contains("started USB Launcher");
				// buttons disabled: a job runs; installed: wait until the phone has started the launcher
				if (deploy.isEnabled() && (running || !title.equals(MessageFormat.format(
						DeployMessages.getString("USBDeployment.USBDeployDialogLauncherInstalled"), Phones.USB_PHONE)))) {
					steps.add(title);
					// first a Deploy without the launcher, then Install, then Deploy
					String next = steps.size() == 1 || running ? "deploy" : "install";
					steps.add(next);
					press(next.equals("deploy") ? deploy : install);
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(200, poll[0]);
			}
		};
		display.timerExec(200, poll[0]);
	}
}
