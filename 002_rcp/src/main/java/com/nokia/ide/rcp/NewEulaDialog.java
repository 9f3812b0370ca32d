/*
 * Shows the license text in a modal window and, depending on the flag, either just displays it
 * with an OK button or asks the user to accept or decline it. In acceptance mode the buttons and
 * the window's close box call back into UpdateEULA to record the answer and persist it. Declining,
 * or closing the window, logs the decline and exits the JVM. The whole dialog runs inside syncExec
 * with its own event loop, so the calling thread stays blocked until the window is disposed.
 */
package com.nokia.ide.rcp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewEulaDialog {

	/**
	 * A null or empty license returns without showing anything. In acceptance mode this means no
	 * answer is recorded and nothing is persisted from here.
	 */
	public static void createDialog(final UpdateEULA updateEULA, final boolean isDisplayOnly) {
		final String license = updateEULA.getLicenseText();
		
		if(license == null || license.equals("")) {
			return;
		}
		// syncExec runs the block on the UI thread and holds the caller until run returns. Because
		// run spins the event loop until the shell is disposed, a background caller waits for the
		// user's decision.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				final Display display = PlatformUI.getWorkbench().getDisplay();
				// APPLICATION_MODAL blocks input to the other application windows while this one
				// is open. The active shell, which may be null, becomes the parent.
				final Shell shell = new Shell(display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.MIN);
				shell.setText(Messages.WDEEulaCheck_EulaTitle);				
				shell.setSize(800, 550);
				// The size must be set first, because getBounds centers the shell using its
				// current bounds.
				Point p = getBounds(display, shell);
				shell.setLocation(p.x, p.y);
				Image shellImage = Activator.imageDescriptorFromPlugin("com.nokia.ide.rcp", "icons/webSDK_icon32x32.png").createImage();
				shell.setImage(shellImage);
				shell.setLayout(new GridLayout());
				// In display-only mode closing the window just disposes it. In acceptance mode
				// closing counts as a decline: it resets and persists the properties, then exits.
				shell.addListener(SWT.Close, new Listener() {

					public void handleEvent(Event event) {
						if (isDisplayOnly)
							shell.dispose();
						else {
							updateEULA.resetlocalEULAproperties();
							updateEULA.persistEulaProperties();
							Activator.log(Messages.WDEEulaCheck_EulaDeclined, null);
							System.exit(0);
						}
					}
				});

				//first composite to hold all controls
				final Composite composite = new Composite(shell, 65536);
				GridData dataComposite = new GridData(256, SWT.FILL, true, false);
				composite.setLayoutData(dataComposite);
				composite.setLayout(new GridLayout());

				//label
				Label labelReview = new Label(composite, SWT.NONE);
				labelReview.setText(Messages.WDEEulaCheck_ReviewLicense);
				
				//license text
				Text licenseText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
				GridData dataLicenseText = new GridData(256, SWT.FILL, true, false);
				dataLicenseText.heightHint = 400;
				dataLicenseText.widthHint = 825;
				licenseText.setLayoutData(dataLicenseText);
				licenseText.setBackground(licenseText.getDisplay().getSystemColor(
				  SWT.COLOR_WHITE));
				licenseText.setText(license);

				Composite selectComposite = new Composite(composite, SWT.NONE);
				selectComposite.setLayout(new GridLayout(4, true));
				
				// The row has four equal columns. In this mode three empty labels fill the first
				// three, which pushes the OK button into the last one.
				if(isDisplayOnly) {
					new Label(selectComposite, SWT.NULL);
					new Label(selectComposite, SWT.NULL);
					new Label(selectComposite, SWT.NULL);
					Button okButton = new Button(selectComposite, SWT.PUSH);
					GridData dataOKButton = new GridData(128, SWT.FILL, true, false);
					dataOKButton.widthHint = 100;
					okButton.setLayoutData(dataOKButton);
					okButton.setText(Messages.WDEEulaCheck_OK);
					okButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							shell.dispose();
						}
					});
				}
				else {
					// Two empty labels fill the first two columns, so the agree and decline pair
					// lands in the third column inside its own two-column grid.
					new Label(selectComposite, SWT.NULL);
					new Label(selectComposite, SWT.NULL);
					Composite buttonComposite = new Composite(selectComposite, SWT.NONE);
					buttonComposite.setLayout(new GridLayout(2, true));
					
					Button agreeButton = new Button(buttonComposite, SWT.PUSH);
					agreeButton.setText(Messages.WDEEulaCheck_AcceptLicense);
					agreeButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The accepted state is persisted before the shell is disposed, so it
							// is saved before the waiting caller resumes.
							updateEULA.updatelocalEULAProperties();
							updateEULA.persistEulaProperties();
							Activator.log(Messages.WDEEulaCheck_EulaAccepted, null);
							shell.dispose();
						}
					});
					
					Button declineButton = new Button(buttonComposite, SWT.PUSH);
					declineButton.setLayoutData(new GridData(128, SWT.FILL, true, false));
					declineButton.setText(Messages.WDEEulaCheck_DeclineLicense);
					declineButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Clears the accepted version and persists it before exiting, so the
							// prompt appears again on the next start.
							updateEULA.resetlocalEULAproperties();
							updateEULA.persistEulaProperties();
							Activator.log(Messages.WDEEulaCheck_EulaDeclined, null);
							//declined license hence quit webdesktop-sdk
							System.exit(0);
						}
					});
				}

				shell.open();
				// Keeps dispatching events until one of the handlers disposes the shell. Only then
				// does run return and release the syncExec caller.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			}

			// Computes the top-left point that centers the shell on the primary monitor. For
			// example, an 800x550 shell on a 1920x1080 monitor at the origin gives x =
			// (1920-800)/2 = 560 and y = (1080-550)/2 = 265.
			private Point getBounds(Display display, Shell shell) {
				Monitor monitor = display.getPrimaryMonitor();
				Rectangle bounds = monitor.getBounds();
				Rectangle rect = shell.getBounds();

				int x = bounds.x + (bounds.width - rect.width) / 2;
				int y = bounds.y + (bounds.height - rect.height) / 2;

				Point p = new Point(x, y);
				return p;
			}
			
		});
	}
}
