package com.nokia.wrt.s40.deploy;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deploy.device.DeviceListProvider;
import com.nokia.wrt.core.deploy.device.ServicesProvider;
import com.nokia.wrt.core.deployer.DeployException;
import com.nokia.wrt.core.deployer.DeployerMessages;
import com.nokia.wrt.core.deployer.WidgetDeployer;
import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40EnumMessages;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.preview.S40UploadHandler;
import com.nokia.wrt.s40.preview.S40WAMResponse;
import com.nokia.wrt.webappmanager.client.btspp.BtsppSenderException;
import com.nokia.wrt.webappmanager.client.btspp.BtsppWebappUrlSender;
import com.nokia.wrt.webappmanager.client.btspp.BtsppWebappUrlSenderImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;

/**
 * Deployer for the S40 platform. It uploads the widget, obtains a short URL
 * for it and sends the web app URL to the selected device over Bluetooth.
 */
public class S40DeviceDeployer extends WidgetDeployer {

	/**
	 * Service UUID passed to ServicesProvider.getServicesFound to find the matching Bluetooth
	 * service on the selected device.
	 */
	public static final String RF_UUID = "2D26618601FB47C28D9F10B8EC891365"; //$NON-NLS-1$
	/**
	 * Appended to every short URL that getTinyURL returns.
	 */
	private static final String PARAMETER_TYPE = "?type=webapp"; //$NON-NLS-1$
	/**
	 * Set by deploy before deployWidget runs; the upload in deployWidget uses this project.
	 */
	public IProject project = null;

	public S40DeviceDeployer() {
		super();
	}

	/**
	 * Deploy the selected widget file to a destination.
	 * 
	 * @param inputPath
	 *            the path to selected widget file.
	 * @param deviceName
	 *            the device name selected on the preference page when the
	 *            deploy action was initialized.
	 * @param monitor
	 *            the deploy progress monitor.
	 * 
	 * @return the status object representing success/failure of the deploy
	 *         e.g. IStatus.OK if the deploying is OK; IStatus.ERROR if the
	 *         widget file is not a .wgt file, or there was some error during
	 *         the deploy; IStatus.CANCEL if the deploy operation was
	 *         cancelled.
	 */

	@Override
	public IStatus deploy(String inputPath, String deviceName,
			IProgressMonitor monitor) throws DeployException {
		File inputWidget = new File(inputPath);

		String projectPath = inputWidget.getParent();
		projectPath = projectPath.substring(projectPath.lastIndexOf(File.separator) + 1);
		// The project must be resolved here, before deployWidget, because the upload reads the
		// field.
		IFile widgetFile = FileUtils.convertFileToIFile(inputWidget);
		project = widgetFile.getProject();

		IStatus status = null;
		// The extension check ignores case; any other file gets ERROR without an upload.
		if (inputPath.toLowerCase().endsWith(".wgt")) { //$NON-NLS-1$
			status = deployWidget(inputWidget, deviceName, monitor);
		} else {
			status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, //$NON-NLS-1$
					DeployerMessages.getString("DeviceDeployer.InvalidWidget"), //$NON-NLS-1$
					null);
		}

		// Print success or failed message
		if (status.isOK()) {
			// With no device selected, success only means a short URL was obtained, so the
			// end-of-deploy message is skipped.
			if (!DeployMessages.getString("DeployPreferencePage.None").equals(deviceName)) { //$NON-NLS-1$
				emitStatus(DeployerMessages
						.getString("Deployer.ends.msg")); //$NON-NLS-1$
			}
		} else if (status.getSeverity() == IStatus.CANCEL) {
			emitStatus(DeployerMessages
					.getString("DeviceDeployer.DeploymentCanceled")); //$NON-NLS-1$
		}
		return status;
	}

	/**
	 * Deploys the widget package.
	 * 
	 * @param inputWidget
	 *            the file to deploy
	 * @param deviceName
	 *            the associated device name of the destination device
	 * @param monitor
	 *            progress indicator
	 * @return A status object telling what happen in deployment
	 */
	private IStatus deployWidget(File inputWidget, String deviceName,
			IProgressMonitor monitor) {
		IStatus status = null;

		// Upload the file

		try {
			S40WAMResponse wamResponse = null;
			IPath location = Path.fromOSString(inputWidget.getAbsolutePath());
			IFile packageFile = null;
			IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

			// Returns null for a file outside the workspace; the upload is then skipped and the
			// null-response check below yields ERROR.
			packageFile = ws.getFileForLocation(location);
			if (packageFile != null) {
				wamResponse = S40UploadHandler.processUploadRequestforProject(
						project, packageFile, S40EnumMessages.DEPLOY, getStatusListener(), monitor);
			}

			// Both the upload response and its preview URL are needed, since later steps report
			// and send them.
			if (wamResponse == null || wamResponse.getPrevURL() == null) {
				status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, //$NON-NLS-1$
						S40Messages.DeployNoBaseURL, null);
				return status;
			}

			String tinyURL = getTinyURL(wamResponse.getWAMresponse()
					.getStartUrl());

			// With no device selected, this status is what the caller gets; otherwise later steps
			// replace it.
			if (tinyURL != null && !tinyURL.equals("")) { //$NON-NLS-1$
				emitStatusWithColor(MessageFormat.format(S40Messages.ShortURL, tinyURL),
						SWT.COLOR_DARK_GREEN, SWT.BOLD);
				// The OK message carries the short URL itself, so callers can read it from the
				// status.
				status = new Status(IStatus.OK, "com.nokia.wrt.s40", 0, tinyURL, null); //$NON-NLS-1$

			} else {
				emitStatusWithColor(DeployMessages.getString("WrtDeployActionDelegate.ErrorShortURL"), //$NON-NLS-1$
						SWT.COLOR_RED, SWT.NORMAL);
				status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, //$NON-NLS-1$
						DeployMessages.getString("WrtDeployActionDelegate.ErrorShortURL"), //$NON-NLS-1$
						null);
			}

			// If no device is selected, only the short URL is needed.

			if (DeployMessages.getString("DeployPreferencePage.None").equals(deviceName)) { //$NON-NLS-1$
				return status;
			}

			// Bluetooth must be on before the service search below can find anything.
			if (!DeviceListProvider.isBloothToothConnected()) {
				String msg = DeployerMessages
						.getString("Deployer.bluetooth.notconnected.msg"); //$NON-NLS-1$
				emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);
				status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, msg, null); //$NON-NLS-1$
				return status;
			}

			String msg = MessageFormat.format(
					DeployerMessages.getString("Deployer.searchservice.msg"), //$NON-NLS-1$
					deviceName);
			emitStatus(msg);

			// The result is the connection string given to Connector.open; null or empty means the
			// device offers no matching service.
			String btsppServicesFound = ServicesProvider.getServicesFound(
					deviceName, RF_UUID);

			if (btsppServicesFound == null || btsppServicesFound.length() < 1) {

				msg = MessageFormat.format(DeployerMessages
						.getString("Deployer.servicenotfound.err.msg"), //$NON-NLS-1$
						deviceName);
				emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);

				msg = MessageFormat.format(DeployerMessages
						.getString("Deployer.cannotdeploy.err.msg"), //$NON-NLS-1$
						deviceName);
				emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);

				msg = MessageFormat.format(DeployerMessages
						.getString("Deployer.btlaunchermissing.err.msg"), //$NON-NLS-1$
						deviceName);
				emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);

				msg = MessageFormat.format(DeployerMessages
						.getString("Deployer.btlauncherdeploy.err.msg"), //$NON-NLS-1$
						deviceName);
				emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);

				// The status carries only the last of the four messages emitted above.
				status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, msg, //$NON-NLS-1$
						null);
				return status;
			}

			msg = MessageFormat.format(
					DeployerMessages.getString("Deployer.servicefound.msg"), //$NON-NLS-1$
					deviceName);
			emitStatus(msg);

			// Open the connection
			StreamConnection scon = (StreamConnection) Connector.open(btsppServicesFound);

			// A null connection is reported as CANCEL, not ERROR.
			if (scon == null) {
				emitStatusWithColor(
						DeployerMessages
								.getString("Deployer.services.connect.err.msg"), //$NON-NLS-1$
						SWT.COLOR_RED, SWT.NORMAL);
				status = new Status(IStatus.CANCEL, "com.nokia.wrt.s40", 0, //$NON-NLS-1$
						DeployerMessages
								.getString("Deployer.services.connect.err.msg"), //$NON-NLS-1$
						null);
				return status;
			}

			emitStatus(DeployerMessages.getString("Deployer.begin.msg")); //$NON-NLS-1$

			// Send the URL to Launcher if deployment is not cancelled.
			if (!monitor.isCanceled()) {
				msg = MessageFormat.format(S40Messages.DeployBaseURL, wamResponse.getPrevURL());
				emitStatus(msg);
				long time = System.currentTimeMillis();

				BtsppWebappUrlSender sender = new BtsppWebappUrlSenderImpl();
				sender.sendWebappURL(scon, wamResponse.getWAMresponse());
				// Only the send itself is timed, shown in seconds, e.g. 2500 ms prints as 2.5.
				time = System.currentTimeMillis() - time;
				emitStatus(DeployerMessages
						.getString("DeviceDeployer.ElapsedTime") //$NON-NLS-1$
						+ time / 1000.0 + DeployerMessages.getString("DeviceDeployer.Seconds")); // $NON-NLS-1$
			} else {
				status = new Status(IStatus.CANCEL, "com.nokia.wrt.s40", 0, //$NON-NLS-1$
						DeployerMessages
								.getString("DeviceDeployer.DeploymentCanceled"), //$NON-NLS-1$
						null);
				return status;
			}

			msg = MessageFormat.format(S40Messages.DeployedURL, deviceName);
			emitStatus(msg);
			// The final OK status carries the preview URL rather than the short URL.
			status = new Status(IStatus.OK, "com.nokia.wrt.s40", 0, wamResponse.getPrevURL(), null); //$NON-NLS-1$

		} catch (BtsppSenderException e) {
			// The sender's message gets the upload-failed text as a prefix.
			String msg = getExceptionMessage(S40Messages.PreviewUploadingFailed + e.getMessage());
			emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);
			status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, msg, null); //$NON-NLS-1$
		} catch (IOException e) {
			String msg = getExceptionMessage(e.getMessage());
			emitStatusWithColor(msg, SWT.COLOR_RED, SWT.NORMAL);
			status = new Status(IStatus.ERROR, "com.nokia.wrt.s40", 0, msg, null); //$NON-NLS-1$
			return status;
		}

		return status;
	}

	/**
	 * POSTs the long URL to the configured shortening service and returns the id plus
	 * PARAMETER_TYPE. Returns null on any exception or when no response line holds an id.
	 */
	public String getTinyURL(String longUrl) {

		String tinyURL;
		// method is POST
		// -Dcom.nokia.wrt.s40.urlShortenerURL points it at a local stand-in; the message value otherwise.
		final String urlString = System.getProperty("com.nokia.wrt.s40.urlShortenerURL", DeployMessages //$NON-NLS-1$
				.getString("WRTDeployerConstants.GoogleAPIPath")); //$NON-NLS-1$
		// For a long URL L the body is {'longUrl' : 'L'}; L is inserted as is.
		final String urlParameters = "{'longUrl' : '" + longUrl + "'}"; //$NON-NLS-1$ //$NON-NLS-2$

		try {
			URL url = new URL(urlString);
			URLConnection connection = S40UploadHandler
					.getURLConnection(url);
			((HttpURLConnection) connection).setRequestMethod("POST"); //$NON-NLS-1$			
			((HttpURLConnection) connection).setDoOutput(true);
			((HttpURLConnection) connection).setRequestProperty(
					"Content-Type", //$NON-NLS-1$
					DeployMessages
							.getString("WRTDeployerConstants.ContentType")); //$NON-NLS-1$

			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream());
			out.write(urlParameters);
			out.flush();

			// store response
			InputStreamReader isr = new InputStreamReader(
					connection.getInputStream());
			BufferedReader in = new BufferedReader(isr);
			String decodedString;
			while ((decodedString = in.readLine()) != null) {
				// Only the first line holding the id key is used; later lines are not read.
				if (decodedString.contains("\"id\": ")) { //$NON-NLS-1$
					// Skips the six-character key and the opening quote, and drops the closing
					// quote and comma. E.g. "id": "abc", gives abc, and the method returns
					// abc?type=webapp.
					tinyURL = decodedString.substring(
							decodedString.indexOf("\"id\": ") + 7, //$NON-NLS-1$
							decodedString.length() - 2);
					return tinyURL + PARAMETER_TYPE;
				}
			}
		} catch (Exception e) {
			Activator.log(
					DeployMessages
							.getString("WrtDeployActionDelegate.ErrorShortURL"), e); //$NON-NLS-1$
		}
		return null;
	}
}
