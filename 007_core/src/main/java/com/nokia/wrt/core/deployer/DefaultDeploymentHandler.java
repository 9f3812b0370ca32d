package com.nokia.wrt.core.deployer;

import com.nokia.wrt.core.packager.PackagerMessages;
import com.nokia.wrt.core.project.IDeploymentHandler;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Deployment of a project type without its own handler: package with the type's packager, then
 * deploy the package with the core deployer of the requested type.
 */
public class DefaultDeploymentHandler implements IDeploymentHandler {

	/** Receives the progress lines; also handed to the packager and the deployer. */
	protected IWRTStatusListener statusListener;

	public DefaultDeploymentHandler() {
	}

	public void setStatusListener(IWRTStatusListener listener) {
		statusListener = listener;
	}

	/**
	 * Writes one line, if a listener is set.
	 */
	protected void reportStatus(String msg) {
		if (statusListener != null) {
			WRTStatus status = new WRTStatus();
			status.setStatusDescription(msg);
			statusListener.emitStatus(status);
		}
	}

	public void handleDeployment(IProject project, String serverName, String deployType) {
		ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
		IPackager packager = type == null ? null : type.getPackager();
		if (packager == null) {
			reportStatus(PackagerMessages.getString("Package.ErrUnabletoLoadPackager")); //$NON-NLS-1$
			return;
		}
		packager.setStatusListener(statusListener);
		IFile packageFile = packager.packageProject(project);
		if (packageFile == null) {
			reportStatus(MessageFormat.format(DeployerMessages.getString("Deployer.packagefailed.msg"), project.getName())); //$NON-NLS-1$
			return;
		}
		IWidgetDeployer deployer = WidgetDeployerFactory.createWidgetDeployer(deployType, statusListener);
		if (deployer == null) {
			reportStatus(MessageFormat.format(DeployerMessages.getString("Deployer.nodeployer.msg"), deployType)); //$NON-NLS-1$
			return;
		}
		try {
			IStatus result = deployer.deploy(packageFile.getLocation().toOSString(), serverName,
					new NullProgressMonitor());
			if (result != null && !result.isOK()) {
				reportStatus(result.getMessage());
			}
		} catch (DeployException e) {
			reportStatus(e.getMessage());
		}
	}
}
