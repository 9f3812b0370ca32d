/*
 * Points the com.nokia.wrt.s40.usbDevices system property at a temporary directory of .device
 * files, asks S40DeployUtil.getNokiaDevices for the phones found there, and compares the resulting
 * map with the expected names and port-plus-id values.
 */
package com.nokia.wrt.s40.deploy.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nokia.wrt.s40.deploy.S40DeployUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * The phones the native USBLauncher library reports: "NAME USB (PORT) VID_xxxx&PID_xxxx" strings
 * become names mapped to "PORT_DEVICEID:VID_xxxx&PID_xxxx"; two phones of one name are told apart
 * by their ports, blank entries are skipped.
 */
class UsbDeviceListTest {

	@Test
	void deviceStringsParsed() throws Exception {
		Path devices = Files.createTempDirectory("usb-devices");
		// The first line of each file holds the device string that gets parsed, and both phones
		// named 6300 share the same vendor id.
		Files.writeString(devices.resolve("a.device"), "Nokia 6300 USB (COM5) VID_0421&PID_006B\n/apps/a\n");
		Files.writeString(devices.resolve("b.device"), "Nokia 6300 USB (COM6) VID_0421&PID_006C\n/apps/b\n");
		Files.writeString(devices.resolve("c.device"), "Nokia C3-00 USB (/dev/ttyACM0) VID_0421&PID_0100\n");
		// A file holding only a line break must yield no entry, so the expected map has three keys
		// for four files.
		Files.writeString(devices.resolve("d.device"), "\n");
		// setProperty returns the earlier value, and the finally block restores it, or clears the
		// property if there was none, so later tests see the JVM as it was.
		String previous = System.setProperty("com.nokia.wrt.s40.usbDevices", devices.toString());
		Map<String, String> found;
		try {
			found = S40DeployUtil.getInstance().getNokiaDevices();
		} finally {
			if (previous == null) {
				System.clearProperty("com.nokia.wrt.s40.usbDevices");
			} else {
				System.setProperty("com.nokia.wrt.s40.usbDevices", previous);
			}
		}
		Map<String, String> expected = new TreeMap<String, String>();
		// The two 6300 phones share a name, so each key gets its value appended in brackets. A
		// phone whose name is unique, as below, keeps the bare name.
		expected.put("Nokia 6300[COM5_DEVICEID:VID_0421&PID_006B]", "COM5_DEVICEID:VID_0421&PID_006B");
		expected.put("Nokia 6300[COM6_DEVICEID:VID_0421&PID_006C]", "COM6_DEVICEID:VID_0421&PID_006C");
		expected.put("Nokia C3-00", "/dev/ttyACM0_DEVICEID:VID_0421&PID_0100");
		// Copying into a TreeMap lists the found keys in sorted order, like the expected map, when
		// the assertion fails.
		assertEquals(expected, new TreeMap<String, String>(found));
	}
}
