package com.nokia.wrt.core.deployer;

import com.nokia.wrt.core.status.IWRTStatusListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Deploys a file (a package or an installer) to one target.
 */
public interface IWidgetDeployer {

	/**
	 * @param inputPath the file to deploy
	 * @param deviceName the target device, or the destination folder of an emulator
	 * @return the result; the severity tells success, failure or cancel
	 */
	IStatus deploy(String inputPath, String deviceName, IProgressMonitor monitor) throws DeployException;

	void setStatusListener(IWRTStatusListener listener);
}
