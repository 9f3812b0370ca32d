package com.nokia.wrt.core.deploy.device;

import com.nokia.wrt.core.Activator;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Looks up a Bluetooth service of a device by its UUID.
 */
public class ServicesProvider {

	/** Longest wait for a service search to end. */
	private static final long SEARCH_TIMEOUT = 60000;

	private ServicesProvider() {
	}

	/**
	 * @param deviceName friendly name of a device (as listed by DeviceListProvider)
	 * @param serviceUuid the service class UUID in hex: 4 or 8 digits for a short UUID (e.g. "1105"
	 *        for OBEX Object Push), 32 for a full one
	 * @return the connection URL of the first matching service (e.g. btspp://...), for
	 *         javax.microedition.io.Connector.open; null when the device or service is not found
	 */
	public static String getServicesFound(String deviceName, String serviceUuid) {
		RemoteDevice device = DeviceListProvider.findDevice(deviceName);
		if (device == null) {
			return null;
		}
		try {
			DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			UUID uuid = new UUID(serviceUuid, serviceUuid.length() <= 8);
			Search search = new Search();
			// Started outside the lock, so the stack may call back while starting.
			int transId = agent.searchServices(null, new UUID[] { uuid }, device, search);
			synchronized (search) {
				long end = System.currentTimeMillis() + SEARCH_TIMEOUT;
				while (!search.completed && System.currentTimeMillis() < end) {
					search.wait(200);
				}
				if (!search.completed) {
					agent.cancelServiceSearch(transId);
				}
			}
			return search.url;
		} catch (BluetoothStateException e) {
			Activator.log(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			Activator.log(e);
		} catch (LinkageError e) {
			Activator.log(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Keeps the URL of the first service found; notifies itself when the search ends.
	 */
	private static class Search implements DiscoveryListener {
		String url;

		boolean completed;

		public synchronized void servicesDiscovered(int transID, ServiceRecord[] records) {
			for (int i = 0; url == null && records != null && i < records.length; i++) {
				url = records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			}
		}

		public synchronized void serviceSearchCompleted(int transID, int respCode) {
			completed = true;
			notifyAll();
		}

		public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		}

		public void inquiryCompleted(int discType) {
		}
	}
}
