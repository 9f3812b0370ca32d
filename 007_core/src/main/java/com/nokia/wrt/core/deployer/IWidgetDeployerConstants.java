package com.nokia.wrt.core.deployer;

/**
 * Constants of the widget deployers.
 */
public interface IWidgetDeployerConstants {

	/**
	 * Where a package is deployed; callers look a type up by its upper-cased name.
	 */
	enum DeployerType {
		/** a phone, reached over Bluetooth or USB */
		DEVICE,
		/** an emulator on this machine */
		EMULATOR
	}
}
