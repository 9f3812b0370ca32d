/*
 * Shows a dialog that lets the user send a web app start URL to a USB-connected device or install
 * a launcher on it, and reports each outcome in a read-only title area. createContents builds the
 * controls, picks the first message from the dialogState passed in and preselects the first device
 * in the map. Each button disables both buttons, shows an indeterminate progress bar and schedules
 * a background Job. That job calls S40DeployUtil, then restores the controls and updates the title
 * through the display's syncExec. deviceName and portName are shared by the list listener and both
 * jobs, so a job uses whichever device is selected when it reads them.
 */
package com.nokia.wrt.s40.deploy;

import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.s40.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class S40USBDeployDialog extends Dialog{
	
	/**
	 * Initial state chosen by the caller, one of the DeploymentConstants values; it only decides
	 * the first message that createContents shows.
	 */
	private int dialogState;
	
	/**
	 * Maps device name to port string; a port string may carry a device id after "_DEVICEID:",
	 * which the deploy job strips and the install job extracts.
	 */
	private Map<String, String> deviceMap;
		
	/**
	 * Currently selected device; set from the first map entry in createContents and replaced
	 * whenever the list selection changes. It stays null if the map is empty.
	 */
	private String deviceName;
	
	private String portName;
				
	/**
	 * Start URL as passed in by S40USBDeployer, already wrapped; the deploy job sends it
	 * unchanged.
	 */
	private String webAppURL;
	
	/**
	 * Receives the success message for its console after a deploy, because the dialog closes at
	 * that point.
	 */
	private S40USBDeployer deployer;
	
	private Text titleText;
	
	private Button btnInstall;
	
	private Button btnDeploy;
	
	private ProgressBar progressBar;
	
	/**
	 * Top-level composite; it is laid out again after each title or progress bar change so that
	 * wrapped text and visibility take effect.
	 */
	private Composite comp;

	protected S40USBDeployDialog(Shell parentShell, Map<String, String> devices, String url, int dialogState, S40USBDeployer usbdeployer) {
		super(parentShell);
		deviceMap = devices;
		webAppURL = url;
		deployer = usbdeployer;
		this.dialogState = dialogState;
	}
	
	protected void configureShell(Shell newShell) {		
		super.configureShell(newShell);				
		newShell.setText("USB Deployment");
	}
		
	public Control createContents(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		
		//Dialog title text.
		titleText = new Text(comp, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		GridData gdtitleText = new GridData(GridData.HORIZONTAL_ALIGN_FILL, 
													SWT.FILL, 
													true,
													false);
		gdtitleText.heightHint = 120;
		gdtitleText.widthHint = 450;
		titleText.setLayoutData(gdtitleText);					
			
		// Takes the first key in the map's iteration order, which is also index 0 of the list
		// built by updateDeviceList, so the default selection and these fields agree.
		Set<String> deviceNames = deviceMap.keySet();
		Iterator<String> deviceNamesIterator = deviceNames.iterator();
		if (deviceNamesIterator.hasNext()){
			deviceName = deviceNamesIterator.next();
			portName = deviceMap.get(deviceName);
		}
		
		String message = "";
		
		// DEPLOY_ERROR formats the device name into its message; any state not listed falls back
		// to the default hint, as DEPLOY_INIT does.
		switch(dialogState){
		case DeploymentConstants.DEPLOY_INIT:
			updateDialogTitle(DeployMessages.getString("USBDeployment.USBDeployDialogDefaultHint"), 0);
			break;
		case DeploymentConstants.DEPLOY_LAUNCHER_NOT_RUNNING:
			updateDialogTitle(DeployMessages.getString("USBDeployment.USBDeployDialogNoLauncher"), SWT.COLOR_RED);
			break;
		case DeploymentConstants.DEPLOY_ERROR:
			message = MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeployError"), deviceName);
			updateDialogTitle(message, SWT.COLOR_RED);
			break;
		default:
			updateDialogTitle(DeployMessages.getString("USBDeployment.USBDeployDialogDefaultHint"), 0);
			break;			
		}
				
		//Device list.
		if (deviceMap.size() > 1)
			createDeviceList();
		
		//Progress bar.
		progressBar = new ProgressBar(comp, SWT.INDETERMINATE);
		GridData gdprogressBar = new GridData(GridData.HORIZONTAL_ALIGN_FILL,
													  GridData.VERTICAL_ALIGN_FILL,
													  true,
													  false);
		gdprogressBar.heightHint = 10;
		gdprogressBar.widthHint = 460;
		progressBar.setLayoutData(gdprogressBar);
		
		// Hidden until a job starts; toggleProgressBar shows it.
		progressBar.setVisible(false);
				
		//Install and Deploy buttons.
		Composite btnComposite = new Composite(comp, SWT.NONE);
		btnComposite.setLayout(new GridLayout(4, false));
		
		// Empty fixed-width label in the first column of the four-column grid, which pushes the
		// two buttons to the right.
		Label dumLab = new Label(btnComposite, SWT.NONE);
		GridData gddumLab = new GridData();		
		gddumLab.widthHint = 110;
		dumLab.setLayoutData(gddumLab);
				
		btnInstall = new Button(btnComposite, SWT.PUSH);
		btnInstall.setText(DeployMessages.getString("USBDeployment.USBDeployDialogInstall"));
		GridData gdbtnInstall = new GridData();
		gdbtnInstall.horizontalAlignment = GridData.HORIZONTAL_ALIGN_END;
		gdbtnInstall.widthHint = 150;		
		btnInstall.setLayoutData(gdbtnInstall);
		
		btnDeploy = new Button(btnComposite, SWT.PUSH);
		btnDeploy.setText(DeployMessages.getString("USBDeployment.USBDeployDialogDeploy"));
		GridData gdbtnDeploy = new GridData();
		gdbtnDeploy.horizontalAlignment = GridData.HORIZONTAL_ALIGN_END;
		gdbtnDeploy.widthHint = 150;
		btnDeploy.setLayoutData(gdbtnDeploy);		
		
		//Add listeners for Install and Deploy buttons.
		btnDeploy.addSelectionListener(new SelectionAdapter() {
			
			// The controls are disabled before the job is scheduled, so no second job can start
			// until the running one enables them again.
			public void widgetSelected(SelectionEvent e) {				
				toggleProgressBar(true);
				toggleButtons(false);
				handleDeploy();
			}
		});
		
		btnInstall.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {				
				toggleProgressBar(true);
				toggleButtons(false);
				handleInstall();
			}
		});
		
		return comp;
	}
	
	/**
	 * May be called from job threads: syncExec runs the update on the UI thread and blocks the
	 * caller until it finishes. When the caller is already on the UI thread, the update runs at
	 * once.
	 */
	public void updateDialogTitle(final String text, final int color) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {			
			public void run() {
				titleText.setText(text);
				titleText.setForeground(Display.getCurrent().getSystemColor(color));
				comp.layout();
			}			
		});
	}
	
	private void createDeviceList() {
		
		Composite deviceComp = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		deviceComp.setLayout(layout);
		GridData gddeviceComp = new GridData();		
		gddeviceComp.heightHint = 200;
		deviceComp.setLayoutData(gddeviceComp);
		
		Label selectDeviceLab = new Label(deviceComp, SWT.NONE);
		selectDeviceLab.setText(DeployMessages.getString("USBDeployment.USBDeployDialogSelectDevice"));
		
		final List listDevices = new List(deviceComp, SWT.BORDER);
		GridData gdlistDevices = new GridData();
		gdlistDevices.widthHint = 440;
		gdlistDevices.heightHint = 100;
		listDevices.setLayoutData(gdlistDevices);		
		
		updateDeviceList(listDevices);
	}
	
	/**
	 * Refills the list from the map keys and selects the first item, matching the device
	 * preselected in createContents. The listener then updates deviceName and portName so that the
	 * next job uses the chosen device.
	 */
	private void updateDeviceList(final List listDevices) {
				
		listDevices.removeAll();
		Set<String> deviceSet = deviceMap.keySet();
		Iterator<String> deviceIterator = deviceSet.iterator();
		
		while(deviceIterator.hasNext()) {
			listDevices.add(deviceIterator.next());
		}
		
		listDevices.setSelection(0);
		
		listDevices.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {				
				deviceName = listDevices.getItem(listDevices.getSelectionIndex());
				portName = deviceMap.get(deviceName);						
			}
		});		
	}
	
	/**
	 * Returns at once; the job reports its outcome through updateDialogTitle and the toggle
	 * methods.
	 */
	private void handleDeploy() {	
		USBDeployJob deployJob = new USBDeployJob();
		deployJob.schedule();
	}
	
	private void handleInstall() {
		USBInstallJob installJob = new USBInstallJob();
		installJob.schedule();
	}
	
	public void toggleButtons(final boolean state) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {			
			public void run() {
				btnDeploy.setEnabled(state);
				btnInstall.setEnabled(state);
			}			
		});
	}
	
	/**
	 * Showing the bar also replaces the title with a wait message. The nested updateDialogTitle
	 * call runs directly because this runnable is already on the UI thread. Hiding the bar leaves
	 * the title as the job set it.
	 */
	public void toggleProgressBar(final boolean state) {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {			
			public void run() {
				if (state == true)
					updateDialogTitle("Please wait...", 0);
				progressBar.setVisible(state);
				comp.layout();
			}			
		});
	}
	
	/**
	 * Runs off the UI thread, so each widget update goes through syncExec.
	 */
	private class USBDeployJob extends Job {
		
		public USBDeployJob() {
			super("USB Deployment Job");
		}

		/**
		 * Sends the URL to the selected port and handles the result code on the UI thread. On
		 * success it writes to the deployer's console and closes the dialog. When the launcher is
		 * not running, or on error, it shows a red message and enables the controls again. The
		 * returned status is OK whether or not the send succeeded.
		 */
		protected IStatus run(IProgressMonitor monitor) {
						
			try {
				//Fetch the actual portname from the given portName String.
				String port = portName;
				if (port.contains("DEVICEID:")) {
					// Strips the device id, e.g. "COM5_DEVICEID:abc" becomes "COM5"; the field keeps
					// it for USBInstallJob.
					port = port.substring(0, port.indexOf("_DEVICEID:"));				
				}
				
				final int result = S40DeployUtil.getInstance().sendURL(webAppURL, port);				        
		        
				Display display = PlatformUI.getWorkbench().getDisplay();
				
		        display.syncExec(new Runnable() {			        	
		        	public void run() {
		        		String message = "";
		        		switch(result){
		        		case DeploymentConstants.DEPLOY_OK:
		        			deployer.displayMessageInConsole(DeployMessages.getString("USBDeployment.USBDeployDialogDeploySuccess") 
		        					+ " " + deviceName, SWT.COLOR_DARK_GREEN);	            			
		        			close();
		        			break;
		        		case DeploymentConstants.DEPLOY_LAUNCHER_NOT_RUNNING:
		        			message = MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeployDialogNoLauncher"), deviceName);
		        			updateDialogTitle(message, SWT.COLOR_RED);
		        			toggleProgressBar(false);
		        			toggleButtons(true);
		        			break;
		        		case DeploymentConstants.DEPLOY_ERROR:
		        			message = MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeployError"), deviceName);
		        			updateDialogTitle(message, SWT.COLOR_RED);
		        			toggleProgressBar(false);
		        			toggleButtons(true);
		        			break;
		        		}
		        	}		        	
		        });				
			} catch (UnsatisfiedLinkError ex){
				Activator.log(ex);
				updateDialogTitle(DeployMessages.getString("USBDeployment.USBDeployErrorRXTXNotFound"), SWT.COLOR_RED);
				toggleProgressBar(false);
				toggleButtons(true);
			}
			
			return new Status(IStatus.OK, "com.nokia.wrt.s40", IStatus.OK, "", null);
		}
	}
		
	/**
	 * Resolves the launcher JAD and JAR inside the plug-in bundle and installs them on the device
	 * whose id is carried in the selected port string.
	 */
	private class USBInstallJob extends Job {
		private final String USBLAUNCHER_JAD = "USBLauncher/USBLauncher.jad";
		
		private final String USBLAUNCHER_JAR = "USBLauncher/USBLauncher.jar";
		
		public USBInstallJob(){
			super("USB Launcher Installation Job");
		}		
				
		protected IStatus run(IProgressMonitor monitor) {

			Bundle bundle = Platform.getBundle("com.nokia.wrt.s40");
			URL jadUrl = bundle.getResource(USBLAUNCHER_JAD);
			URL jarUrl = bundle.getResource(USBLAUNCHER_JAR);
			try {
					// FileLocator.toFileURL turns each bundle entry URL into a file URL,
					// extracting the entry to disk if needed, so the installer gets a plain file
					// path.
					File jadFile = new File(FileLocator.toFileURL(jadUrl).getFile());
				    File jarFile = new File(FileLocator.toFileURL(jarUrl).getFile());
						
					//Normalize path separators and escape backslashes.
					String jadPath = jadFile.getAbsolutePath();
					String jarPath = jarFile.getAbsolutePath();
					// Converts both kinds of slash to the platform separator, then doubles each
					// pair of consecutive backslashes: a path containing a\\b becomes a\\\\b,
					// while single backslashes stay as they are.
					jadPath = jadPath.replace('/', File.separatorChar).replace('\\', File.separatorChar)
					.replaceAll(Pattern.quote("\\\\"), Matcher.quoteReplacement("\\\\\\\\"));
					jarPath = jarPath.replace('/', File.separatorChar).replace('\\', File.separatorChar)
					.replaceAll(Pattern.quote("\\\\"), Matcher.quoteReplacement("\\\\\\\\"));
						
					String deviceId = "";
							
					//Fetch deviceId of the device from the device selected.
					if (portName.contains("DEVICEID:")) {
						int index = portName.indexOf("DEVICEID:");
						deviceId = portName.substring(index + "DEVICEID:".length());
					}
							
					String message = "";
							
					//Install the launcher and report the result.
					if (S40DeployUtil.getInstance().installUSBLauncher(deviceId, jadPath, jarPath) == 0) {
						message = MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeployDialogLauncherInstalled"), deviceName);
						updateDialogTitle(message, SWT.COLOR_DARK_GREEN);
					} else {
						message = MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeploymentInstallError"), deviceName);
						updateDialogTitle(message, SWT.COLOR_RED);
					}					
				} catch (IOException e1) {
					Activator.log(e1);					
					updateDialogTitle(MessageFormat.format(DeployMessages.getString("USBDeployment.USBDeploymentInstallError"), deviceName), SWT.COLOR_RED);
				} finally {
					toggleProgressBar(false);
					toggleButtons(true);
				}								

			// Returns OK even when installation failed; the outcome is shown only in the title.
			return new Status(IStatus.OK, "com.nokia.wrt.s40", IStatus.OK, "", null);
		}
	}
}
