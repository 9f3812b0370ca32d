/*
 * Packages an S40 widget project, deploys it with a deployer chosen by type and by the USB
 * preference, and may then show a short-URL dialog. handleDeployment resolves the project's
 * packager, packages the project, passes the canonical package path to the deployer and keeps the
 * IStatus it returns. The message of that status is the text the dialog shows. Both the packager
 * and the deployer report through the inherited statusListener.
 */
package com.nokia.wrt.s40.deploy;

import com.nokia.sdt.utils.Logging;
import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deployer.DefaultDeploymentHandler;
import com.nokia.wrt.core.deployer.DeployException;
import com.nokia.wrt.core.deployer.IWidgetDeployer;
import com.nokia.wrt.core.deployer.IWidgetDeployerConstants;
import com.nokia.wrt.core.packager.PackagerMessages;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.s40.Activator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

/*
 * This class handles the deployment of S40 widget projects.
 */
public class S40DeploymentHandler extends DefaultDeploymentHandler {

  /**
   * This method packages the project and deploys it with the deployer of the given type
   * 
   * @param project
   * @param servername
   * @param deployType
   */
  public void handleDeployment(IProject project, String servername, String deployType) {

    IFile packageIFile;

    IWidgetDeployer widgetDeployer = getWidgetDeployerBasedonType(deployType);
    // This starting status stays OK with an empty message if the project is null or the path
    // cannot be resolved, and the dialog step below still reads it.
    IStatus result = new Status(IStatus.OK, "com.nokia.wrt.s40", IStatus.OK, "", null);

    if (project != null) {
      ProjectType pType = ProjectTypeRepository.getInstance().getProjecType(project);
      IPackager packager = pType.getPackager();

      // Without a packager, an error is reported and the method returns before anything is
      // deployed.
      if (null == packager) {
        String errMsg = PackagerMessages.getString("Package.ErrUnabletoLoadPackager");
        reportStatus(errMsg);
        return;
      }

      packager.setStatusListener(statusListener);
      packageIFile = packager.packageProject(project);
      // A null package file means packaging failed; two messages are reported and nothing is
      // deployed.
      if (null == packageIFile) {
        reportStatus(DeployMessages.getString("WrtDeployActionDelegate.MsgUnableToPackage")
            + project.getName());
        reportStatus(DeployMessages.getString("WrtDeployActionDelegate.MsgDeployingFailedfor")
            + project.getName());
        return;
      }
      try {
        // Resolves the package location to a canonical path; an IOException here is only logged,
        // and result keeps its initial OK value.
        String packagedPath = packageIFile.getLocation().toFile().getCanonicalFile().toString();

        try {
          result = widgetDeployer.deploy(packagedPath, servername, new NullProgressMonitor());
        } catch (DeployException e) {
          // Severity ERROR with code IStatus.OK, which is 0, so the USB-mode check below for code
          // 1 never matches a status built here.
          result = new Status(IStatus.ERROR, "com.nokia.wrt.s40", IStatus.OK, e.getMessage(), e);
          Logging.log(Activator.getDefault(), result);
        }

      } catch (IOException e) {
        Activator.log(IStatus.ERROR, DeployMessages
            .getString("WrtDeployActionDelegate.ErrErrorDeploy"), e);
      }
    }
    IPreferenceStore pref = com.nokia.wrt.Activator.getDefault().getPreferenceStore();
    boolean usbMode = pref.getBoolean("usbDeploymentMode");
    
    if (usbMode == false) {
      // In network mode the dialog appears only when the "None" server entry is chosen, the
      // alwaysShowTinyUrl preference is on and the deployment status is OK.
      if (servername.equals(DeployMessages.getString("DeployPreferencePage.None"))) {
    	// For tiny url
        if ((pref.getBoolean("alwaysShowTinyUrl") == true) && (result.isOK() == true)) {
          S40ShowTinyURLDialog tinyURLDialog = new S40ShowTinyURLDialog();
          tinyURLDialog.createTinyURLDialog(result.getMessage());
        }
      }
    } else {
    	// For tiny url - usb mode
    	if ((pref.getBoolean("alwaysShowTinyUrl") == true) && (result.getSeverity() == IStatus.ERROR) && (result.getCode() == 1)) {
    		// In USB mode the dialog appears only for an ERROR status with code 1, which can only
    		// come from the deployer's own status because the DeployException branch uses code 0.
    		S40ShowTinyURLDialog tinyURLDialog = new S40ShowTinyURLDialog();
    		tinyURLDialog.createTinyURLDialog(result.getMessage());
    	}
    }
  }

  /**
   * This method returns the WidgetDeployer based on the deployment type
   * 
   * @param deployTypeStringValue
   * @return
   */
  private IWidgetDeployer getWidgetDeployerBasedonType(String deployTypeStringValue) {

    // Matches the type against the enum names ignoring case; a name with no match makes valueOf
    // throw IllegalArgumentException.
    switch (IWidgetDeployerConstants.DeployerType.valueOf(deployTypeStringValue.toUpperCase())) {
      case DEVICE:
        IPreferenceStore pref = com.nokia.wrt.Activator.getDefault().getPreferenceStore();
        IWidgetDeployer widgetDeployer;

        // The same usbDeploymentMode flag also selects which dialog rule handleDeployment applies.
        if (pref.getBoolean("usbDeploymentMode")) {
          widgetDeployer = new S40USBDeployer();
        } else {
          widgetDeployer = new S40DeviceDeployer();
        }
        widgetDeployer.setStatusListener(statusListener);
        return widgetDeployer;
      case EMULATOR:
        // The widgetDeployer declared under DEVICE is in scope for the whole switch block and is
        // assigned afresh here.
        widgetDeployer = new S40EmulatorDeployer();
        widgetDeployer.setStatusListener(statusListener);
        return widgetDeployer;
      default:
        // Any other DeployerType constant yields null.
        return null;
    }
  }
}
