/*
 * Tests the Deploy preference page through its widgets. The workbench preference dialog opens on
 * that page without blocking, controls are found by type and label through Phones.find, and
 * buttons are pressed as clicks. The helpers open, page and searchAndSelect are shared with
 * BluetoothLauncherInstallTest. Each test sets the preferences it depends on before opening, and
 * the dialog field lets close() shut whatever dialog a test left open.
 */
package com.nokia.wrt.s40.deploy.tests;

import static com.nokia.wrt.s40.deploy.tests.Phones.find;
import static com.nokia.wrt.s40.deploy.tests.Phones.press;
import static com.nokia.wrt.s40.deploy.tests.Phones.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deploy.DeployPreferencePage;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WRT > Deploy preference page: search for the Bluetooth phone, choose it, store the choices. */
class DeployPreferencesTest {

	/**
	 * Used both as the page to select and as the only page the dialog's filter shows.
	 */
	static final String PAGE = "com.nokia.wrt.preferences.deploy";

	/**
	 * The device list's None entry; tests store it as selectedDeviceName to mean no phone chosen.
	 */
	static final String NONE = DeployMessages.getString("DeployPreferencePage.None");

	private PreferenceDialog dialog;

	@BeforeAll
	static void phones() throws Exception {
		Phones.start();
	}

	@AfterEach
	void close() {
		if (dialog != null) {
			dialog.close();
		}
	}

	/** Opens the preference dialog on the Deploy page. */
	static PreferenceDialog open() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] { PAGE }, null);
		// Without this, open() would run its own event loop until the dialog closed and the test
		// could not drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static Composite page(PreferenceDialog dialog) {
		// Valid only after open(), once the page's controls exist.
		return (Composite) ((DeployPreferencePage) dialog.getSelectedPage()).getControl();
	}

	/** Presses Search and selects the Bluetooth phone found. */
	static List searchAndSelect(Composite page) throws InterruptedException {
		press(find(page, Button.class, DeployMessages.getString("DeployPreferencePage.TxtSearch")));
		// A null label takes the first List under the page, the device list.
		List list = find(page, List.class, null);
		// The search runs in the background, so events are pumped for up to 60 s until the phone's
		// name is listed.
		assertTrue(waitFor(() -> Arrays.asList(list.getItems()).contains(Phones.BT_PHONE), 60000),
				"the search did not find the phone: " + Arrays.asList(list.getItems()));
		list.setSelection(list.indexOf(Phones.BT_PHONE));
		// setSelection fires no event, so Selection is sent by hand for the page to react as to a
		// user's click.
		list.notifyListeners(SWT.Selection, new Event());
		return list;
	}

	@Test
	void choicesStoredOnApply() throws Exception {
		IPreferenceStore preferences = Phones.preferences();
		preferences.setValue("selectedDeviceName", NONE);
		preferences.setValue("alwaysShowTinyUrl", "true");
		dialog = open();
		Composite page = page(dialog);
		searchAndSelect(page);
		assertTrue(find(page, Button.class, DeployMessages.getString("DeployPreferencePage.BtClickHereButtonLabel")).isEnabled());
		// The checkbox starts checked from the true stored above; one press unchecks it, and Apply
		// must then store false.
		press(find(page, Button.class, DeployMessages.getString("DeployPreferencePage.TxtAlwaysShowTinyURL")));
		press(find(page, Button.class, "Apply"));
		assertEquals(Phones.BT_PHONE, preferences.getString("selectedDeviceName"));
		assertEquals("DEVICE", preferences.getString("wrtDeploychoicePreference"));
		assertFalse(preferences.getBoolean("alwaysShowTinyUrl"));
		assertFalse(preferences.getBoolean("usbDeploymentMode"));
	}

	@Test
	void defaultsKeepBluetoothWhereUsbIsNotOffered() throws Exception {
		// Skipped on Windows, where USB mode is offered and its default need not be false.
		assumeFalse(Platform.OS_WIN32.equals(Platform.getOS()), "USB mode is offered on Windows");
		IPreferenceStore preferences = Phones.preferences();
		preferences.setValue("selectedDeviceName", NONE);
		preferences.setValue("usbDeploymentMode", true);
		dialog = open();
		Composite page = page(dialog);
		press(find(page, Button.class, "Restore Defaults"));
		press(find(page, Button.class, "Apply"));
		assertFalse(preferences.getBoolean("usbDeploymentMode"));
	}

	@Test
	void phoneMissingFromLastSearchShowsNoneAndOkWithoutSelectionStoresNone() throws Exception {
		dialog = open();
		searchAndSelect(page(dialog));
		dialog.close();
		// A name the search just run did not find, so the reopened page must fall back to None and
		// disable the launcher button.
		Phones.preferences().setValue("selectedDeviceName", "Phone Out Of Range");
		dialog = open();
		Composite page = page(dialog);
		List list = find(page, List.class, null);
		assertEquals(NONE, list.getItem(list.getSelectionIndex()));
		assertFalse(find(page, Button.class, DeployMessages.getString("DeployPreferencePage.BtClickHereButtonLabel")).isEnabled());

		// With nothing selected, performOk must store None; the confirmation titled by
		// MsgWgtDeploymentSettings is answered Yes before the call because performOk may open it.
		list.deselectAll();
		Phones.answer(DeployMessages.getString("DeployPreferencePage.MsgWgtDeploymentSettings"), "Yes", null);
		assertTrue(((DeployPreferencePage) dialog.getSelectedPage()).performOk());
		assertEquals(NONE, Phones.preferences().getString("selectedDeviceName"));
	}
}
