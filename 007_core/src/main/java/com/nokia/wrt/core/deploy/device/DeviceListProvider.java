package com.nokia.wrt.core.deploy.device;

import com.nokia.wrt.core.Activator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds Bluetooth devices through the JSR-82 stack and remembers them by name for the deployers.
 */
public class DeviceListProvider {

	/** Devices of the last search (plus the stack's known ones), by friendly name. */
	private static final Map<String, RemoteDevice> DEVICES = new LinkedHashMap<String, RemoteDevice>();

	private DeviceListProvider() {
	}

	/**
	 * @return true when a Bluetooth stack is present and its radio is on
	 */
	public static boolean isBloothToothConnected() {
		try {
			return LocalDevice.isPowerOn();
		} catch (RuntimeException e) {
			return false;
		} catch (LinkageError e) {
			// no native Bluetooth library on this system
			return false;
		}
	}

	/**
	 * Runs a general inquiry (about 10 s) and adds the devices the stack already knows. The
	 * search is cancelled when the monitor is. Only isCanceled is called on the monitor.
	 * @return the devices found, empty when there is no Bluetooth
	 */
	public static List<DeployDeviceInfo> getDevices(IProgressMonitor monitor) {
		List<DeployDeviceInfo> result = new ArrayList<DeployDeviceInfo>();
		try {
			DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			Inquiry inquiry = new Inquiry();
			// Started outside the lock, so the stack may call back while starting.
			boolean started = agent.startInquiry(DiscoveryAgent.GIAC, inquiry);
			synchronized (inquiry) {
				while (started && !inquiry.completed) {
					inquiry.wait(200);
					if (monitor != null && monitor.isCanceled()) {
						agent.cancelInquiry(inquiry);
						break;
					}
				}
			}
			List<RemoteDevice> devices = new ArrayList<RemoteDevice>(inquiry.found);
			for (int kind : new int[] { DiscoveryAgent.PREKNOWN, DiscoveryAgent.CACHED }) {
				RemoteDevice[] known = agent.retrieveDevices(kind);
				for (int i = 0; known != null && i < known.length; i++) {
					if (!devices.contains(known[i])) {
						devices.add(known[i]);
					}
				}
			}
			synchronized (DEVICES) {
				DEVICES.clear();
				for (RemoteDevice device : devices) {
					String name = getName(device);
					DEVICES.put(name, device);
					result.add(new DeployDeviceInfo(name));
				}
			}
		} catch (BluetoothStateException e) {
			Activator.log(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			Activator.log(e);
		} catch (LinkageError e) {
			Activator.log(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * @return the device of that name from the last search, searching again when it is unknown;
	 *         null when it is not found
	 */
	static RemoteDevice findDevice(String deviceName) {
		synchronized (DEVICES) {
			if (DEVICES.containsKey(deviceName)) {
				return DEVICES.get(deviceName);
			}
		}
		getDevices(null);
		synchronized (DEVICES) {
			return DEVICES.get(deviceName);
		}
	}

	private static String getName(RemoteDevice device) {
		try {
			String name = device.getFriendlyName(false);
			if (name != null && name.length() > 0) {
				return name;
			}
		} catch (IOException e) {
			// the device did not answer: show its address
		}
		return device.getBluetoothAddress();
	}

	/**
	 * Collects the devices of one inquiry; notifies itself when the inquiry ends.
	 */
	private static class Inquiry implements DiscoveryListener {
		final List<RemoteDevice> found = new ArrayList<RemoteDevice>();

		boolean completed;

		public synchronized void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
			if (!found.contains(device)) {
				found.add(device);
			}
		}

		public synchronized void inquiryCompleted(int discType) {
			completed = true;
			notifyAll();
		}

		public void servicesDiscovered(int transID, ServiceRecord[] records) {
		}

		public void serviceSearchCompleted(int transID, int respCode) {
		}
	}
}
