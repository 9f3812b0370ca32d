package com.nokia.wrt.core.deployer;

import com.nokia.wrt.core.deploy.device.DeviceDeployer;
import com.nokia.wrt.core.status.IWRTStatusListener;

/**
 * Makes the core deployer for a deployer type.
 */
public class WidgetDeployerFactory {

	private WidgetDeployerFactory() {
	}

	/**
	 * @param type a DeployerType name, any case, e.g. "DEVICE"
	 * @return a Bluetooth DeviceDeployer for DEVICE writing to the listener; null for any other
	 *         type (project types bring their own emulator deployers)
	 * @throws IllegalArgumentException for a name that is no DeployerType
	 */
	public static IWidgetDeployer createWidgetDeployer(String type, IWRTStatusListener listener) {
		IWidgetDeployer deployer = null;
		switch (IWidgetDeployerConstants.DeployerType.valueOf(type.toUpperCase())) {
		case DEVICE:
			deployer = new DeviceDeployer();
			break;
		default:
			return null;
		}
		deployer.setStatusListener(listener);
		return deployer;
	}
}
