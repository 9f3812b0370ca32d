package com.nokia.wrt.core.project;

import com.nokia.wrt.core.status.IWRTStatusListener;

import org.eclipse.core.resources.IProject;

/**
 * Deploys projects of one project type (attribute deploymentHandler).
 */
public interface IDeploymentHandler {

	void setStatusListener(IWRTStatusListener listener);

	/**
	 * @param serverName the target device or server
	 * @param deployType a DeployerType name, e.g. "DEVICE"
	 */
	void handleDeployment(IProject project, String serverName, String deployType);
}
