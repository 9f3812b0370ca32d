package com.nokia.wrt.s40.deploy;

import com.nokia.wrt.core.deployer.DeployException;
import com.nokia.wrt.core.deployer.WidgetDeployer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class S40EmulatorDeployer extends WidgetDeployer {

	public S40EmulatorDeployer() {
		super();
	}

	@Override
	public IStatus deploy(String location, String mergedFolder,
			IProgressMonitor monitor) throws DeployException {
		// Performs no deployment and always returns null instead of a status.
		return null;
	}

}
