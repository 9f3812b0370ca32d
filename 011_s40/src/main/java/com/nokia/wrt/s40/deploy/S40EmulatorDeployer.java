package com.nokia.wrt.s40.deploy;

import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deployer.DeployException;
import com.nokia.wrt.core.deployer.DeployerMessages;
import com.nokia.wrt.core.deployer.WidgetDeployer;
import com.nokia.wrt.core.util.UnZip;
import com.nokia.wrt.s40.S40Messages;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;

public class S40EmulatorDeployer extends WidgetDeployer {

	public S40EmulatorDeployer() {
		super();
	}

	/**
	 * Deploys the package at location to the emulator: its files are merged into the emulator's
	 * folder mergedFolder (extracted over what the folder holds).
	 * 
	 * @return OK with the folder in the message; ERROR when location is no .wgt file, no folder is
	 *         given, or the extraction failed
	 */
	@Override
	public IStatus deploy(String location, String mergedFolder,
			IProgressMonitor monitor) throws DeployException {
		String msg;
		if (location == null || !location.toLowerCase().endsWith(".wgt")) { //$NON-NLS-1$
			msg = DeployerMessages.getString("DeviceDeployer.InvalidWidget"); //$NON-NLS-1$
		} else if (mergedFolder == null || mergedFolder.trim().length() == 0
				|| mergedFolder.equals(DeployMessages.getString("DeployPreferencePage.None"))) { //$NON-NLS-1$
			msg = S40Messages.EmulatorNoFolder;
		} else {
			emitStatus(DeployerMessages.getString("Deployer.begin.msg")); //$NON-NLS-1$
			File folder = new File(mergedFolder).getAbsoluteFile();
			folder.mkdirs();
			IStatus extracted = new UnZip(true).extract(location, folder.getPath());
			if (extracted.isOK()) {
				msg = MessageFormat.format(S40Messages.EmulatorDeployed, folder.getPath());
				emitStatus(msg);
				emitStatus(DeployerMessages.getString("Deployer.ends.msg")); //$NON-NLS-1$
				return new Status(IStatus.OK, "com.nokia.wrt.s40", msg); //$NON-NLS-1$
			}
			msg = getExceptionMessage(extracted.getMessage());
		}
		emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);
		return new Status(IStatus.ERROR, "com.nokia.wrt.s40", msg); //$NON-NLS-1$
	}

}
