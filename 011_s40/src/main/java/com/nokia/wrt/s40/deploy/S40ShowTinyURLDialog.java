/*
 * Shows a short URL in a modal window and lets the user turn off future showings.
 * createTinyURLDialog hands the work to the workbench display thread with syncExec, so the caller
 * waits until the window closes. The window is centred on the primary monitor and shows the URL in
 * a read-only field. The checkbox choice is stored in the plugin preference store under
 * alwaysShowTinyUrl.
 */
package com.nokia.wrt.s40.deploy;

import com.nokia.wrt.Activator;
import com.nokia.wrt.core.deploy.DeployMessages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class S40ShowTinyURLDialog {

	/**
	 * Display a short URL message dialog to show user more friendly short URL
	 * instead of the long URL.
	 * 
	 */
	public void createTinyURLDialog(final String tinyURL) {
		// syncExec blocks the calling thread until run returns, and run only returns after the
		// event loop below sees the shell disposed.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				final Display display = PlatformUI.getWorkbench().getDisplay();
				// APPLICATION_MODAL blocks input to the other windows of the application while the
				// dialog is open.
				final Shell shell = new Shell(
						display.getActiveShell(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
				final Image icon = Activator.imageDescriptorFromPlugin(
						"com.nokia.wrt", "icons/webSDK_icon32x32.png")//$NON-NLS-1$ //$NON-NLS-2$
						.createImage();
				shell.setImage(icon);
				
				Activator.imageDescriptorFromPlugin("com.nokia.wrt", //$NON-NLS-1$
						"icons/wizard_bg.png"); //$NON-NLS-1$
				
				shell.setText(DeployMessages
						.getString("WrtDeployActionDelegate.ShortURLWizardTitle")); //$NON-NLS-1$
				shell.setSize(500, 160);
				Monitor monitor = display.getPrimaryMonitor();
				Rectangle monitorRect = monitor.getBounds();
				// Bounds are read after setSize, so the shell is 500 by 160. On a 1920 by 1080
				// monitor at origin 0,0 the shell lands at x = (1920 - 500) / 2 = 710 and y =
				// (1080 - 160) / 2 = 460.
				Rectangle shellRect = shell.getBounds();
				// Centering the shell in monitor
				int x = monitorRect.x + (monitorRect.width - shellRect.width)
						/ 2;
				int y = monitorRect.y + (monitorRect.height - shellRect.height)
						/ 2;
				shell.setLocation(x, y);
				shell.setLayout(new GridLayout());

				// URL row
				Composite comp = new Composite(shell, 65536);

				final GridLayout gl = new GridLayout(2, false);
				comp.setLayout(gl);
				
				Label urlLabel = new Label(comp, SWT.NONE);
				urlLabel.setText(DeployMessages
						.getString("WrtDeployActionDelegate.ShortURL")); //$NON-NLS-1$
				Text urlTextBox = new Text(comp, SWT.READ_ONLY);
				urlTextBox.setText(tinyURL);

				GridData gd = new GridData();
				gd.widthHint = 300;
				urlTextBox.setLayoutData(gd);

				// Buttons row
				Composite compButtons = new Composite(shell, SWT.NONE);
				compButtons.setLayout(new GridLayout());

				final Button showUrlButton = new Button(compButtons, SWT.CHECK);
				showUrlButton
						.setText(DeployMessages.getString("WrtDeployActionDelegate.ShortURLWizardDoNotShowAgain")); //$NON-NLS-1$
				
				final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
				
				showUrlButton.addSelectionListener(new SelectionAdapter(){

					@Override
					public void widgetSelected(SelectionEvent e) {						
						// The preference is stored as a string and is inverted: ticking the box
						// saves "false", and unticking it saves "true".
						prefStore.setValue("alwaysShowTinyUrl", Boolean.valueOf(!showUrlButton.getSelection()).toString());
					}
				});

				final Button okButton = new Button(compButtons, SWT.PUSH);
				okButton.setText("OK");//$NON-NLS-1$
				gd = new GridData (GridData.END, GridData.CENTER, true, true);
				gd.widthHint = 100;
				okButton.setLayoutData(gd);
				okButton.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						shell.close();
					}					
				});
					
				shell.open();
				// This local event loop keeps the dialog responsive until OK or the window's close
				// control disposes the shell.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
				// The shell does not free an image made with createImage, so the image is disposed
				// here once the loop ends.
				icon.dispose();
			}
		});
	}
}
