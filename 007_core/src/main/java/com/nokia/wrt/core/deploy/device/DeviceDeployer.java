package com.nokia.wrt.core.deploy.device;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.deployer.DeployerMessages;
import com.nokia.wrt.core.deployer.WidgetDeployer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Sends a file (e.g. a MIDlet's .jad and .jar, or a .wgt) to a phone over Bluetooth with an OBEX
 * Object Push.
 */
public class DeviceDeployer extends WidgetDeployer {

	/** Service class of OBEX Object Push. */
	private static final String OBEX_OBJECT_PUSH_UUID = "1105"; //$NON-NLS-1$

	public DeviceDeployer() {
		super();
	}

	/**
	 * @param filePath the file to send
	 * @param deviceName friendly name of the phone (as listed by DeviceListProvider)
	 * @return OK when the phone accepted the file; CANCEL when the monitor was cancelled before
	 *         sending; ERROR otherwise, with the reason as message
	 */
	@Override
	public IStatus deploy(String filePath, String deviceName, IProgressMonitor monitor) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return error(MessageFormat.format(DeployerMessages.getString("DeviceDeployer.FileNotFound"), filePath)); //$NON-NLS-1$
		}
		if (!DeviceListProvider.isBloothToothConnected()) {
			return error(DeployerMessages.getString("Deployer.bluetooth.notconnected.msg")); //$NON-NLS-1$
		}
		emitStatus(MessageFormat.format(DeployerMessages.getString("Deployer.searchservice.msg"), deviceName)); //$NON-NLS-1$
		String url = ServicesProvider.getServicesFound(deviceName, OBEX_OBJECT_PUSH_UUID);
		if (url == null || url.length() == 0) {
			return error(MessageFormat.format(DeployerMessages.getString("Deployer.servicenotfound.err.msg"), deviceName)); //$NON-NLS-1$
		}
		emitStatus(MessageFormat.format(DeployerMessages.getString("Deployer.servicefound.msg"), deviceName)); //$NON-NLS-1$
		if (monitor != null && monitor.isCanceled()) {
			String msg = DeployerMessages.getString("DeviceDeployer.DeploymentCanceled"); //$NON-NLS-1$
			emitStatus(msg);
			return new Status(IStatus.CANCEL, Activator.PLUGIN_ID, msg);
		}

		emitStatus(DeployerMessages.getString("Deployer.begin.msg")); //$NON-NLS-1$
		emitStatus(MessageFormat.format(DeployerMessages.getString("DeviceDeployer.Sending"), file.getName())); //$NON-NLS-1$
		long time = System.currentTimeMillis();
		int responseCode;
		try {
			ClientSession session = (ClientSession) Connector.open(url);
			try {
				HeaderSet reply = session.connect(null);
				if (reply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
					return error(DeployerMessages.getString("Deployer.services.connect.err.msg")); //$NON-NLS-1$
				}
				HeaderSet headers = session.createHeaderSet();
				headers.setHeader(HeaderSet.NAME, file.getName());
				headers.setHeader(HeaderSet.TYPE, getMimeType(file.getName()));
				headers.setHeader(HeaderSet.LENGTH, Long.valueOf(file.length()));
				Operation put = session.put(headers);
				try (OutputStream out = put.openOutputStream()) {
					Files.copy(file.toPath(), out);
				}
				responseCode = put.getResponseCode();
				put.close();
				session.disconnect(null);
			} finally {
				session.close();
			}
		} catch (IOException e) {
			return error(getExceptionMessage(e.getMessage()));
		} catch (ClassCastException e) {
			return error(DeployerMessages.getString("Deployer.services.connect.err.msg")); //$NON-NLS-1$
		}
		if (responseCode != ResponseCodes.OBEX_HTTP_OK) {
			return error(MessageFormat.format(DeployerMessages.getString("DeviceDeployer.TransferFailed"), //$NON-NLS-1$
					file.getName(), Integer.toHexString(responseCode)));
		}
		time = System.currentTimeMillis() - time;
		emitStatus(DeployerMessages.getString("DeviceDeployer.ElapsedTime") + time / 1000.0 //$NON-NLS-1$
				+ DeployerMessages.getString("DeviceDeployer.Seconds")); //$NON-NLS-1$
		emitStatus(DeployerMessages.getString("Deployer.ends.msg")); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	/**
	 * Writes the message in red and returns it as an error status.
	 */
	private IStatus error(String msg) {
		emitStatusWithColor(msg, 3 /* SWT.COLOR_RED */, 0 /* SWT.NORMAL */);
		return new Status(IStatus.ERROR, Activator.PLUGIN_ID, msg);
	}

	private static String getMimeType(String fileName) {
		String name = fileName.toLowerCase();
		if (name.endsWith(".jad")) { //$NON-NLS-1$
			return "text/vnd.sun.j2me.app-descriptor"; //$NON-NLS-1$
		}
		if (name.endsWith(".jar")) { //$NON-NLS-1$
			return "application/java-archive"; //$NON-NLS-1$
		}
		if (name.endsWith(".wgt")) { //$NON-NLS-1$
			return "application/widget"; //$NON-NLS-1$
		}
		return "application/octet-stream"; //$NON-NLS-1$
	}
}
