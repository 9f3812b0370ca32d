/*
 * Deploys a packaged widget over USB. It uploads the .wgt through S40UploadHandler, reports a
 * shortened start URL, lists the attached devices from S40DeployUtil and sends the wrapped start
 * URL. With one device it sends directly and falls back to S40USBDeployDialog only on failure;
 * with several it always opens the dialog so the user can choose. The dialog opens from a UIJob,
 * so deploy returns before the user acts, and the dialog reports later results through
 * displayMessageInConsole.
 */
package com.nokia.wrt.s40.deploy;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.sdt.utils.WorkbenchUtils;
import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.deployer.DeployException;
import com.nokia.wrt.core.deployer.DeployerMessages;
import com.nokia.wrt.s40.S40EnumMessages;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.preview.S40UploadHandler;
import com.nokia.wrt.s40.preview.S40WAMResponse;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/* 
 * Know about device configuration, send the web app startup URL to the device
 */
public class S40USBDeployer extends S40DeviceDeployer{
	
	//Constants used while sending URL to device.
	private final String urlPrefix = "#&!@%*#&!@%*";
	
	/**
	 * Markers placed on either side of the start URL before it is sent; the dialog receives the
	 * URL already wrapped.
	 */
	private final String urlSuffix = "##&&!!@@%%**";
	
	/**
	 * Replaced on each deployWidget call with the devices found; keys are device names and values
	 * are port strings.
	 */
	private Map<String, String> deviceMap = new HashMap<String, String>();
	
	/**
	 * Accepts only paths ending in .wgt, ignoring case; any other input returns an error status
	 * without contacting a device. The inherited project field is set first because deployWidget
	 * uploads for that project.
	 */
	public IStatus deploy(String inputPath, String device,
			IProgressMonitor progressMonitor) throws DeployException {
				
		File inputFile = new File(inputPath);
		String projectPath = inputFile.getParent();
		projectPath = projectPath.substring(projectPath.lastIndexOf(File.separator) + 1);
		project = FileUtils.convertFileToIFile(inputFile).getProject();					
		IStatus result = null;
		if (inputPath.toLowerCase().endsWith(".wgt")) {			
			result = deployWidget(inputFile, progressMonitor);	
		}
		else
		{
			result = new Status(IStatus.ERROR, "com.nokia.wrt.s40", IStatus.OK,
					DeployerMessages.getString("DeviceDeployer.InvalidWidget"), null);														
		}
								
		return result;
	}
	
	private IStatus deployWidget(File inputWidget, IProgressMonitor progressMonitor) {
		S40WAMResponse wamResponse = null;
		
		IPath location = Path.fromOSString(inputWidget.getAbsolutePath());
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
		
		// A file outside the workspace has no IFile, so nothing is uploaded and the method ends
		// with the no-base-URL error.
		if(file != null)
		{					
			wamResponse = S40UploadHandler.processUploadRequestforProject(project, file, S40EnumMessages.DEPLOY, getStatusListener(), progressMonitor);									
		}
			
		// A response without a previous URL is also handled as a failed upload.
		if(null != wamResponse && null != wamResponse.getPrevURL()) {
			String longURL = wamResponse.getWAMresponse().getStartUrl();
			String tinyUrl = getTinyURL(longURL);
			
			if (tinyUrl != null && !tinyUrl.equals("")) {
				emitStatusWithColor(MessageFormat.format(S40Messages.ShortURL, tinyUrl), SWT.COLOR_DARK_GREEN, SWT.BOLD);							
			} else {
				emitStatusWithColor(DeployMessages.getString("WrtDeployActionDelegate.ErrorShortURL"), SWT.COLOR_RED, SWT.NORMAL);
			}
			
			emitStatus(DeployMessages.getString("USBDeployment.SearchingdDevices"));
			deviceMap = S40DeployUtil.getInstance().getNokiaDevices();
			// Builds the found-devices text: the message followed by comma-separated names,
			// emitted once after the last name. For devices A and B it ends in "A,B"; with no
			// devices nothing is emitted here.
			String msg = DeployMessages.getString("USBDeployment.FoundDevices");
			Set<String> devices = deviceMap.keySet();
			Iterator<String> devicesItr = devices.iterator();
			while (devicesItr.hasNext()){
				msg = msg + devicesItr.next();
				if (devicesItr.hasNext()){
					msg = msg + ",";
				}
				else
				{
					emitStatusWithColor(msg, 0, SWT.NORMAL);
				}
			}
			
			longURL = urlPrefix + longURL + urlSuffix;
			
			// Several devices: the user picks one in the dialog. One device: the URL is sent
			// directly, and the dialog opens only in the failure state the send returned. No
			// devices: an error status is returned.
			if (deviceMap.size() > 1) {	
				createUSBDeployDialog(deviceMap, longURL, DeploymentConstants.DEPLOY_INIT);
			} else if (deviceMap.size() == 1) {
				Iterator<String> deviceIterator = devices.iterator();
				if (deviceIterator.hasNext()) {
					String deviceName = deviceIterator.next();
					String targetPort = deviceMap.get(deviceName);
					
					//If the string contains DeviceId information then fetch the actual port name.
					String actualPortName = "";
					// Strips the device id, e.g. "COM5_DEVICEID:abc" gives "COM5".
					if (targetPort.contains("DEVICEID:")) {
						actualPortName = targetPort.substring(0, targetPort.indexOf("_DEVICEID:"));
					} else {
						actualPortName = targetPort;
					}
					
					int result = S40DeployUtil.getInstance().sendURL(longURL, actualPortName);
					switch(result) {
					case DeploymentConstants.DEPLOY_OK:
						emitStatusWithColor(DeployMessages.getString("USBDeployment.USBDeployDialogDeploySuccess") 
								+ " " + deviceName, SWT.COLOR_DARK_GREEN, SWT.NORMAL);
						break;
					case DeploymentConstants.DEPLOY_LAUNCHER_NOT_RUNNING:
						createUSBDeployDialog(deviceMap, longURL, DeploymentConstants.DEPLOY_LAUNCHER_NOT_RUNNING);
						break;
					case DeploymentConstants.DEPLOY_ERROR:
						createUSBDeployDialog(deviceMap, longURL, DeploymentConstants.DEPLOY_ERROR);
						break;
					}					
				}
			} else {
				emitStatusWithColor(DeployMessages.getString("USBDeployment.NoUSBDevicesFound"), SWT.COLOR_RED, SWT.NORMAL);
				// When a short URL was produced, the error status carries it with code 1, so the
				// caller still receives the URL.
				if (tinyUrl != null && !tinyUrl.equals("")) {
					return new Status(IStatus.ERROR, "com.nokia.wrt.s40", 1, tinyUrl, null);
				} else {
					return new Status(IStatus.ERROR, "com.nokia.wrt.s40", IStatus.OK, DeployMessages.getString("USBDeployment.NoUSBDevicesFound"), null);					
				}				
			}							
			// OK is returned once the send was tried or the dialog was scheduled, whatever the
			// device reports later.
			return new Status(IStatus.OK, "com.nokia.wrt.s40", IStatus.OK, tinyUrl, null);					
		}
		return new Status(IStatus.ERROR, "com.nokia.wrt.s40", IStatus.OK, S40Messages.DeployNoBaseURL, null);					
	}
		
	/**
	 * Scheduled as a user job that runs on the UI thread, where the dialog must be built; the
	 * deviceMap parameter shadows the field.
	 */
	private void createUSBDeployDialog(Map<String, String> deviceMap, String longURL, int dialogState) {
		USBDeployJob job = new USBDeployJob("UsbDeployer", deviceMap, longURL, dialogState, this);
        job.setUser(true);
        job.schedule();
	}
	
	public void displayMessageInConsole(String errorMessage, int color) {
		emitStatusWithColor(errorMessage, color, SWT.NORMAL);        
	}
	
	private static final class USBDeployJob extends UIJob {
		
		private Map<String, String> deviceMap;
		
		private String webAppUrl;
		
		private S40USBDeployer deployer;
		
		private int dialogState;
		
		public USBDeployJob(String name, Map<String, String> devices, String url, int dialogState, S40USBDeployer usbdeployer) {
			super(name);
			deviceMap = devices;
			webAppUrl = url;
			deployer = usbdeployer;	
			this.dialogState = dialogState;
		}

		/**
		 * open() blocks this UI job until the dialog is closed.
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			Shell shell = WorkbenchUtils.getActiveShell();
			S40USBDeployDialog dialog = new S40USBDeployDialog(shell, deviceMap, webAppUrl, dialogState, deployer);
			dialog.open();
			return new Status(IStatus.OK, "com.nokia.wrt.s40", "");
		}
	}		
}
