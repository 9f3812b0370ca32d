package com.nokia.wrt.core.deploy.device;

/**
 * A Bluetooth device found by a search.
 */
public class DeployDeviceInfo {

	private final String deviceName;

	public DeployDeviceInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @return the friendly name (the address when the device gave none)
	 */
	public String getDeviceName() {
		return deviceName;
	}
}
