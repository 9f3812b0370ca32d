/*
 * Builds a preference page where the user chooses USB or Bluetooth deployment, picks a Bluetooth
 * target device, installs a launcher on that device, and sets whether a shortened URL is always
 * shown. The two radio buttons drive one shared details composite: on each mode change its
 * children are disposed and rebuilt as the USB or the Bluetooth panel. The Bluetooth panel fills
 * its device list from the static devices array. A device search replaces that array inside a
 * background progress dialog and then hands the list update back to the UI thread. Saving writes
 * the mode, device and URL choice into the plug-in preference store, and installing the launcher
 * sends two bundled files to the selected device through a device deployer, shown in a progress
 * dialog that has no cancel button.
 */
package com.nokia.wrt.core.deploy;

import com.nokia.wrt.Activator;
import com.nokia.wrt.WRTStatusListener;
import com.nokia.wrt.core.deploy.device.DeployDeviceInfo;
import com.nokia.wrt.core.deploy.device.DeviceDeployer;
import com.nokia.wrt.core.deploy.device.DeviceListProvider;
import com.nokia.wrt.core.deployer.DeployerMessages;
import com.nokia.wrt.core.deployer.IWidgetDeployer;
import com.nokia.wrt.core.deployer.WidgetDeployerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Implements WRT > Deploy preference page functionality.
 * 
 */
public class DeployPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Holds the device names shown on the Bluetooth panel; after a search, index 0 holds the None
     * entry and found devices follow it.
     */
    private List bluetoothDevicesList;

    /**
     * Enabled and disabled together with btInstallPushButton by checkDeviceSelected.
     */
    private Label btDeployClickHerelabel;

    private Button searchDevicesButton;

    private Button shortURLButton;

    private Button btInstallPushButton;

    private Button usbModeButton;

    private Button btModeButton;

    private Composite detailsComposite;

    /**
     * Static, so every instance of the page shares it and it outlives a closed page; it is
     * replaced by a search or rebuilt from the stored device name in updateButtonStates.
     */
    private static String[] devices = null;

    /**
     * Same store that getPreferenceStore() returns; methods below use both interchangeably.
     */
    IPreferenceStore prefStore;

    /**
     * Create a page.
     */
    public DeployPreferencePage() {
        // Binds the page to the plug-in's preference store before any method reads it, and caches
        // the store in prefStore.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        prefStore = getPreferenceStore();
    }

    /**
     * Initialize the page.
     */
    public void init(IWorkbench workbench)
    {
        // Seeds the short-URL option to true only when the store holds no value for that key; once
        // any value is saved, even false, this branch no longer runs.
        if (!prefStore.contains("alwaysShowTinyUrl")) { //$NON-NLS-1$
            prefStore.setValue("alwaysShowTinyUrl", true); //$NON-NLS-1$
        }
    }

    /**
     * Creates the page contents and lays out the field editors.
     */
    public Control createContents(Composite parent)
    {

        // Dialog units must be initialized from the parent's font before the
        // convert...DLUsToPixels calls below, which depend on font metrics.
        initializeDialogUnits(parent);
        Composite result = new Composite(parent, SWT.NONE);
        result.setFont(parent.getFont());
        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = 0;
        layout.verticalSpacing = convertVerticalDLUsToPixels(10);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        result.setLayout(layout);

        // createFieldEditors fills this composite and also installs its own three-column layout on
        // it.
        createFieldEditors(result);

        // Applied after all children exist so every control built by createFieldEditors gets the
        // dialog font.
        Dialog.applyDialogFont(result);

        return result;
    }

    /**
     * Create the radio button for mode selection
     */
    public void createFieldEditors(Composite parent)
    {
        // Create layout for general page
        GridLayout layout = new GridLayout(3, false);
        // Three columns: the deployment group, the short-URL checkbox and its tip label each span
        // all three.
        parent.setLayout(layout);

        // Create group for Deployment Settings
        Group deployGroup = new Group(parent, SWT.NONE);
        // Spans all three page columns and grabs extra width; widthHint 500 sets the group's
        // preferred width.
        GridData dataModegroup = new GridData(GridData.HORIZONTAL_ALIGN_FILL, SWT.FILL, true, false, 3, 1);
        dataModegroup.widthHint = 500;
        deployGroup.setLayoutData(dataModegroup);
        // Four columns: the first row holds the mode label, an empty spacer, the USB radio and the
        // Bluetooth radio; the details composite below spans all four.
        deployGroup.setLayout(new GridLayout(4, false));
        deployGroup.setText("Deployment Settings"); //$NON-NLS-1$

        // Deploy mode drop down selection label
        Label deployModeLabel = new Label(deployGroup, SWT.NONE);
        deployModeLabel.setText(DeployMessages.getString("DeployPreferencePage.DeploymentMode")); //$NON-NLS-1$
        // Spacer cell that places the two radio buttons in the third and fourth columns.
        new Label(deployGroup, SWT.NONE);

        // Create options for the mode selection
        usbModeButton = new Button(deployGroup, SWT.RADIO);
        usbModeButton.setText(DeployMessages.getString("DeployPreferencePage.USBMode")); //$NON-NLS-1$

        btModeButton = new Button(deployGroup, SWT.RADIO);
        btModeButton.setText(DeployMessages.getString("DeployPreferencePage.BTMode")); //$NON-NLS-1$

        // USB mode is offered only on Windows, where the stored usbDeploymentMode flag decides
        // which radio starts selected; elsewhere USB is disabled and Bluetooth is forced
        // regardless of the stored flag.
        if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
            usbModeButton.setSelection(prefStore.getBoolean("usbDeploymentMode")); //$NON-NLS-1$
            btModeButton.setSelection(!prefStore.getBoolean("usbDeploymentMode")); //$NON-NLS-1$
        }
        else {
            usbModeButton.setEnabled(false);
            usbModeButton.setSelection(false);
            btModeButton.setSelection(true);
        }
        
        // Add listener to the USB mode radio button
        usbModeButton.addSelectionListener(new SelectionAdapter()
        {
            // SWT sends a selection event to a radio button both when it becomes selected and when
            // it loses selection, so this single listener also fires when the user picks
            // Bluetooth; getSelection() tells the two cases apart.
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The old panel's children are disposed first, otherwise the new panel's widgets
                // would be added beside them in the same composite.
                hideDialogElements();
                if (usbModeButton.getSelection()) {
                    createUSBPage();
                }
                else {
                    createBTPage();
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Default selection only clears the details panel and does not rebuild it.
                hideDialogElements();
            }

        });
        
        // Container for the mode-specific panel; the composite lives as long as the page while its
        // children are replaced on every mode switch.
        detailsComposite = new Composite(deployGroup, SWT.NONE);
        // On systems other than Windows btModeButton is always selected at this point, so the
        // Bluetooth panel is built.
        if (usbModeButton.getSelection()) {
            createUSBPage();
        } else if (btModeButton.getSelection()){
            createBTPage();
        }
        
        /*
         * Create Options for Shortened URI info
         */

        new Label(parent, SWT.NONE);

        // Starts from the stored value seeded in init; saving writes it back as the string "true"
        // or "false", which the store's getBoolean reads back as a boolean.
        shortURLButton = new Button(parent, SWT.CHECK);
        shortURLButton.setText(DeployMessages.getString("DeployPreferencePage.TxtAlwaysShowTinyURL")); //$NON-NLS-1$
        shortURLButton.setSelection(prefStore.getBoolean("alwaysShowTinyUrl")); //$NON-NLS-1$
        GridData gdshortURLButton = new GridData(GridData.FILL_HORIZONTAL);
        gdshortURLButton.horizontalSpan = 3;
        shortURLButton.setLayoutData(gdshortURLButton);

        // Tip text for the checkbox, spanning all three columns on its own row.
        Label shortURLLabel = new Label(parent, SWT.NONE);
        GridData gdshortURLLabel = new GridData(GridData.FILL_HORIZONTAL);
        gdshortURLLabel.horizontalSpan = 3;
        shortURLLabel.setLayoutData(gdshortURLLabel);
        shortURLLabel.setText(DeployMessages.getString("DeployPreferencePage.TxtShortURLTip")); //$NON-NLS-1$

    }

    /**
     * Hide all the dialog elements
     */
    private void hideDialogElements()
    {

        // Disposing empties detailsComposite but keeps the composite itself; fields such as
        // bluetoothDevicesList still point at disposed widgets until createBTPage assigns new
        // ones.
        Control[] children = detailsComposite.getChildren();

        for (int i = 0; i < children.length; i++) {            
            children[i].dispose();
        }

    }

    /*
     * Create dialog for USB Settings
     */
    private void createUSBPage()
    {
        // Single-column layout, so each note stacks vertically.
        detailsComposite.setLayout(new GridLayout());
        // Spans all four columns of the deployment group; heightHint 250 matches the Bluetooth
        // panel so the page keeps its height across mode switches.
        GridData dataDetailsComposite = new GridData(GridData.HORIZONTAL_ALIGN_FILL, SWT.FILL, true, true, 4, 1);
        dataDetailsComposite.heightHint = 250;
        detailsComposite.setLayoutData(dataDetailsComposite);

        GridData dataDescLabel = new GridData();
        // The 500-pixel width hint lets the wrapping labels fold their text; this same GridData
        // object is set on both descLabel and note3.
        dataDescLabel.widthHint = 500;
        
        Label descLabel = new Label(detailsComposite, SWT.WRAP);
        descLabel.setText(DeployMessages.getString("DeployPreferencePage.USBDeploymentNote")); //$NON-NLS-1$
        descLabel.setLayoutData(dataDescLabel);
        
        // Create PC Suite link
        Link note1 = new Link(detailsComposite, SWT.NONE);
        // Only the anchor's opening is written here; the rest of the markup comes from the two
        // message strings, which must complete a valid Link tag for the text to show as a link.
        String message = "<a href=\"" //$NON-NLS-1$
            + DeployMessages.getString("DeployPreferencePage.NokiaPCSuiteLink") //$NON-NLS-1$
            + DeployMessages.getString("DeployPreferencePage.NokiaPCSuiteHere") ; //$NON-NLS-1$
        note1.setText(DeployMessages.getString("DeployPreferencePage.USBDeploymentNote1") + message); //$NON-NLS-1$
        note1.setBounds(detailsComposite.getClientArea());
        GridData gdbtNokiaDevLink = new GridData(GridData.FILL_HORIZONTAL);
        note1.setLayoutData(gdbtNokiaDevLink);

        // Add listener to the PC Suite link
        note1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                try {
                    // For an SWT Link, e.text carries the clicked anchor's href, or its text when
                    // no href is given; if that string is not a valid URL the
                    // MalformedURLException branch logs it.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
                }
                catch (PartInitException ex) {
                    // Failures to open the browser only go to the log; no dialog is shown.
                    Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.NokiaPCSuiteLinkOpenError"), //$NON-NLS-1$
                        ex);
                }
                catch (MalformedURLException ex) {
                    Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.NokiaPCSuiteLinkOpenError"), //$NON-NLS-1$
                        ex);
                }
            }
        });
        
        // note2 gets no layout data, so it keeps its natural width and is not folded to the
        // 500-pixel hint.
        Label note2 = new Label(detailsComposite, SWT.WRAP);
        note2.setText(DeployMessages.getString("DeployPreferencePage.USBDeploymentNote2")); //$NON-NLS-1$
        
        Label note3 = new Label(detailsComposite, SWT.WRAP);
        note3.setText(DeployMessages.getString("DeployPreferencePage.USBDeploymentNote3")); //$NON-NLS-1$
        note3.setLayoutData(dataDescLabel);
        // Lays out the new children at once, because they are added after the page has already
        // been shown.
        detailsComposite.layout();
    }
    
    /*
     * Create dialog for Bluetooth Settings
     */
    private void createBTPage()
    {
        // Three columns: the link and the prompt span all three, the list spans two beside the
        // search button, and the install label spans two beside the install button.
        detailsComposite.setLayout(new GridLayout(3, false));
        GridData dataDetailsComposite = new GridData(GridData.HORIZONTAL_ALIGN_FILL, SWT.FILL, true, true, 4, 1);
        dataDetailsComposite.heightHint = 250;
        detailsComposite.setLayoutData(dataDetailsComposite);

        // Create BT Launcher note for devices
        Link btNokiaDevLink = new Link(detailsComposite, SWT.NONE);
        String message = "<a href=\"" //$NON-NLS-1$
            + DeployMessages.getString("DeployPreferencePage.BTLauncherNokiaDeveloperLink") //$NON-NLS-1$
            + DeployMessages.getString("DeployPreferencePage.BtLauncherNokiaDevLink"); //$NON-NLS-1$
        btNokiaDevLink.setText(DeployMessages.getString("DeployPreferencePage.BtNote") + message); //$NON-NLS-1$
        btNokiaDevLink.setBounds(detailsComposite.getClientArea());
        GridData gdbtNokiaDevLink = new GridData(GridData.FILL_HORIZONTAL);
        gdbtNokiaDevLink.horizontalSpan = 3;
        // Width hint of 470 pixels keeps the link text within the 500-pixel group.
        gdbtNokiaDevLink.widthHint = 470;
        btNokiaDevLink.setLayoutData(gdbtNokiaDevLink);

        // Add listener to the developer site link
        btNokiaDevLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                try {
                    Activator.log(IStatus.INFO, "Open default external browser", null); //$NON-NLS-1$
                    // Same URL handling as the USB link: the anchor's href, or its text, is parsed
                    // as a URL and opened in the external browser.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
                }
                catch (PartInitException ex) {
                    Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.NokiaDevLinkOpenError"), //$NON-NLS-1$
                        ex);
                }
                catch (MalformedURLException ex) {
                    Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.NokiaDevLinkOpenError"), //$NON-NLS-1$
                        ex);
                }
            }
        });

        // Label indicating that a Bluetooth device should be selected.
        Label searchbluetoothDevicesLabel = new Label(detailsComposite, SWT.PUSH);
        GridData gdsearchbluetoothDevicesLabel = new GridData(SWT.FILL);
        gdsearchbluetoothDevicesLabel.horizontalSpan = 3;
        searchbluetoothDevicesLabel.setLayoutData(gdsearchbluetoothDevicesLabel);
        searchbluetoothDevicesLabel.setText(DeployMessages.getString("DeployPreferencePage.TxtSelectDevice")); //$NON-NLS-1$

        // List of known bluetooth devices
        bluetoothDevicesList = new List(detailsComposite, SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
        bluetoothDevicesList.setToolTipText(DeployMessages.getString("DeployPreferencePage.TxtBtDevicesListTooltip")); //$NON-NLS-1$
        GridData gdbluetoothDevicesList = new GridData(GridData.FILL_HORIZONTAL);
        gdbluetoothDevicesList.horizontalSpan = 2;
        gdbluetoothDevicesList.heightHint = 78;
        bluetoothDevicesList.setLayoutData(gdbluetoothDevicesList);

        // An empty stored name is replaced with the localized None string so later comparisons
        // against None work; this writes to the store immediately, before OK is pressed. Example:
        // on first use the stored "" becomes None.
        if (prefStore.getString("selectedDeviceName").equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
            prefStore.setValue("selectedDeviceName", DeployMessages.getString("DeployPreferencePage.None")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        bluetoothDevicesList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // Re-evaluates whether the launcher install controls apply to the newly selected
                // item.
                checkDeviceSelected();
            }
        });

        // Update Bluetooth device list
        searchDevicesButton = new Button(detailsComposite, SWT.PUSH);
        GridData gdsearchDevicesButton = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
        searchDevicesButton.setLayoutData(gdsearchDevicesButton);
        searchDevicesButton.setToolTipText(DeployMessages.getString("DeployPreferencePage.TxtSearchButtonTooltip")); //$NON-NLS-1$
        searchDevicesButton.setText(DeployMessages.getString("DeployPreferencePage.TxtSearch")); //$NON-NLS-1$
        searchDevicesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // The search runs only when a Bluetooth connection is reported; the list is
                // cleared first so no stale names remain, and the empty string passed to
                // loadDevices means no manually added device.
                if (DeviceListProvider.isBloothToothConnected()) {
                    bluetoothDevicesList.removeAll();
                    loadDevices(""); //$NON-NLS-1$
                }
                else {
                    // Without a connection only an error dialog is shown and the list keeps its
                    // current items.
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        DeployMessages.getString("DeployPreferencePage.MsgSearchProblem"), DeployerMessages.getString("Deployer.bluetooth.notconnected.msg")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });

        // Install the BT Launcher
        btDeployClickHerelabel = new Label(detailsComposite, SWT.PUSH);
        GridData gdbtDeployClickHerelabel = new GridData(GridData.FILL_HORIZONTAL);
        gdbtDeployClickHerelabel.horizontalSpan = 2;
        btDeployClickHerelabel.setLayoutData(gdbtDeployClickHerelabel);
        btDeployClickHerelabel.setText(DeployMessages.getString("DeployPreferencePage.BtInstallLabel")); //$NON-NLS-1$

        // Create a push button. Clicking it will install the BT Launcher
        btInstallPushButton = new Button(detailsComposite, SWT.PUSH);
        GridData gdbtInstallPushButton = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        btInstallPushButton.setLayoutData(gdbtInstallPushButton);
        btInstallPushButton.setText(DeployMessages.getString("DeployPreferencePage.BtClickHereButtonLabel")); //$NON-NLS-1$
        btInstallPushButton.setToolTipText(DeployMessages.getString("DeployPreferencePage.BtLauncherTooltipText")); //$NON-NLS-1$

        // Add listener for the Click here button
        btInstallPushButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                Activator.log(IStatus.INFO, DeployMessages.getString("DeployPreferencePage.BTLauncherStarted"), null); //$NON-NLS-1$
                // deployBTLauncher blocks in a modal progress dialog until the deployment
                // finishes, so result is available here.
                IStatus result = deployBTLauncher();
                final boolean res = result.isOK();
                
                // The result dialog is queued to run after this listener returns; res is copied
                // into a final local so the runnable can read it.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run()
                    {
                        if (res) {
                            MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                DeployMessages.getString("DeployPreferencePage.BTLauncherDialogTitle"), DeployMessages.getString("DeployPreferencePage.BTLauncherDeploySuccess")); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else {
                            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                DeployMessages.getString("DeployPreferencePage.BTLauncherDialogTitle"), DeployMessages.getString("DeployPreferencePage.BTLauncherDeployFailed")); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                });                               
                // Logged once the deployment has returned and the result dialog has been queued.
                Activator.log(IStatus.INFO, "Bluetooth Launcher function completed", null); //$NON-NLS-1$
            }
        });
        
        // Empty label that takes the next grid cell after the install button row.
        new Label(detailsComposite, SWT.NONE);
        // The list is filled from stored state only after the install label and button exist,
        // because updateButtonStates enables or disables them.
        initBTFields();
        detailsComposite.layout();
    }
    
    /**
     * Intialize the field editor with stored values.
     */
    private void initBTFields()
    {
        updateButtonStates();
    }

    /**
     * Fill the Bluetooth device list, select the stored device and update the button states.
     */
    private void updateButtonStates()
    {
        // Rebuilds the list from scratch, so items left from an earlier panel or search are
        // dropped first.
        bluetoothDevicesList.removeAll();
        int i = 0;
        // More than one entry means a search ran and found at least one device, with None at index
        // 0. The stored name is matched ignoring case and surrounding spaces; example: stored "
        // Phone " against ["None","phone"] stops with i = 1.
        if (devices != null && devices.length > 1) {
            String storeDeviceName = getPreferenceStore().getString("selectedDeviceName"); //$NON-NLS-1$
            for (String devicename : devices) {
                if (storeDeviceName.trim().equalsIgnoreCase(devicename.trim())) {
                    break;
                }
                i++;
            }
            // No match: None (index 0) is selected.
            if (i == devices.length) {
                i = 0;
            }
        } else {
            // Without search results the list becomes None plus the stored device when that
            // differs from None. Example: stored "Phone" gives ["None","Phone"] with i = 1; stored
            // None gives ["None"] with i = 0.
            java.util.List<String> deviceOptionsList = new ArrayList<String>();
            deviceOptionsList.add(DeployMessages.getString("DeployPreferencePage.None")); //$NON-NLS-1$

            // contains uses exact, case-sensitive equality, unlike the trimmed, case-insensitive
            // match in the branch above.
            if (!deviceOptionsList.contains(getPreferenceStore().getString("selectedDeviceName"))) { //$NON-NLS-1$
                deviceOptionsList.add(getPreferenceStore().getString("selectedDeviceName")); //$NON-NLS-1$
                i++;
            }
            // Overwrites the static array, so later page instances start from this one- or
            // two-entry list until the next search.
            devices = deviceOptionsList.toArray(new String[0]);

        }
        bluetoothDevicesList.setItems(devices);
        // i is always a valid index here: the loop result is reset to 0 on no match, and the built
        // list uses 0 or 1.
        bluetoothDevicesList.setSelection(i);
        bluetoothDevicesList.showSelection();
        // Guards checkDeviceSelected, which reads the selected item and needs a non-empty list.
        if (bluetoothDevicesList.getItemCount() != 0){
        checkDeviceSelected();
        }

    }

    /**
     * Defaults button handler. (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    public void performDefaults()
    {
        // Where USB can be chosen (Windows), defaults select USB mode and rebuild the USB panel;
        // the short-URL checkbox and the stored device are left as they are on this path.
        if (usbModeButton != null && usbModeButton.isEnabled()) {
            usbModeButton.setSelection(true);
            btModeButton.setSelection(false);
            hideDialogElements();
            createUSBPage();
        }
        else {
            // On the Bluetooth path the checkbox is reloaded from the stored value and the list
            // reselects the stored device, so unsaved edits are discarded rather than replaced by
            // built-in defaults.
            shortURLButton.setSelection(getPreferenceStore().getBoolean("alwaysShowTinyUrl")); //$NON-NLS-1$
            updateButtonStates();
        }
        super.performDefaults();
    }

    /**
     * Apply the preferences changes
     *  
     */
    protected void performApply()
    {
        // Apply reuses the OK save logic; the returned boolean is discarded and the page stays
        // open either way.
        performOk();
    }

    /**
     * Ok button handler. (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk()
    {
        boolean result;
        // The USB branch saves only the mode and the short-URL flag; the stored Bluetooth device
        // is left unchanged.
        if (usbModeButton != null && usbModeButton.getSelection()) {
            prefStore.setValue("usbDeploymentMode", true); //$NON-NLS-1$
            // Stored as a string; the preference store's getBoolean treats "true" as true and
            // anything else as false.
            prefStore.setValue("alwaysShowTinyUrl", Boolean.valueOf(shortURLButton.getSelection()).toString()); //$NON-NLS-1$
            result = super.performOk();
        }
        else {
            prefStore.setValue("usbDeploymentMode", false); //$NON-NLS-1$
            // The Bluetooth path can return false when the user declines the confirmation, which
            // keeps the preference dialog open.
            result = saveBTSettings();
        }
        return result;
    }

    /**
     * Save all Bluetooth settings parameters
     * 
     */
    private boolean saveBTSettings()
    {
        boolean wantToContinue = true;
        // Asks for confirmation when nothing is selected, or when None is selected while a real
        // device is stored. The index check comes first, so checkDevicePrefChanged, which reads
        // the selected item, is never reached with index -1.
        if (bluetoothDevicesList.getSelectionIndex() < 0 || checkDevicePrefChanged()) {
            wantToContinue = MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), DeployMessages.getString("DeployPreferencePage.MsgWgtDeploymentSettings"), DeployMessages.getString("DeployPreferencePage.MsgNotSelected")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (wantToContinue) {
            // Records device deployment as the chosen target alongside the device name.
            prefStore.setValue("wrtDeploychoicePreference", "DEVICE"); //$NON-NLS-1$ //$NON-NLS-2$
            // With no selection the name saved is None, so after a Bluetooth save the stored name
            // is never empty.
            prefStore.setValue("selectedDeviceName", bluetoothDevicesList.getSelectionIndex() < 0 //$NON-NLS-1$
                ? DeployMessages.getString("DeployPreferencePage.None") //$NON-NLS-1$
                : bluetoothDevicesList.getItem(bluetoothDevicesList.getSelectionIndex()));
            prefStore.setValue("alwaysShowTinyUrl", Boolean.valueOf(shortURLButton.getSelection()).toString()); //$NON-NLS-1$
            // PreferencePage.performOk returns true, which lets the dialog close.
            return super.performOk();
        }
        // Returned when the user declines the confirmation; nothing has been written to the store
        // on this path.
        return false;
    }

    /**
     * Returns true if the None option is selected on the list while a device is stored
     */
    private boolean checkDevicePrefChanged()
    {
        String noDevice = DeployMessages.getString("DeployPreferencePage.None"); //$NON-NLS-1$
        // Precondition: an item is selected, since getItem(-1) throws. The list item is compared
        // ignoring case, the stored name exactly; example: list shows None and stored "Phone"
        // gives true, while stored None gives false.
        if (bluetoothDevicesList.getItem(bluetoothDevicesList.getSelectionIndex()).equalsIgnoreCase(noDevice)
            && !prefStore.getString("selectedDeviceName").equals(noDevice)) { //$NON-NLS-1$
            return true;
        }
        return false;

    }

    /**
     * Disable the button and menu according to the selected item
     *  
     */
    private void checkDeviceSelected()
    {
        // Same precondition of a valid selection. With None selected there is no target device, so
        // the install label and button are disabled; any other item enables them. The null check
        // covers calls made before createBTPage has created those controls.
        if (bluetoothDevicesList.getItem(bluetoothDevicesList.getSelectionIndex()).equalsIgnoreCase(DeployMessages.getString("DeployPreferencePage.None"))) { //$NON-NLS-1$
            if (btDeployClickHerelabel != null && btInstallPushButton != null) {
                btDeployClickHerelabel.setEnabled(false);
                btInstallPushButton.setEnabled(false);
            }
        }
        else {
            if (btDeployClickHerelabel != null && btInstallPushButton != null) {
                btDeployClickHerelabel.setEnabled(true);
                btInstallPushButton.setEnabled(true);
            }
        }
    }
    
    /**
     * Load the currently installed Bluetooth devices into the device list.
     * 
     * @param device
     *            The device that the user manually added prior to running the device search.
     */
    private void loadDevices(final String device)
    {
        // Runs on a worker thread because the dialog is started with fork true, so widgets are not
        // touched here directly; list updates are posted to the display with asyncExec.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // Three units of work: one before the search, one after the array is sized, and
                // one after the UI update is queued.
                monitor.beginTask("", 3); //$NON-NLS-1$
                if (monitor.isCanceled()) {
                    return;
                }
                monitor.worked(1);
                // Blocks until the device provider finishes, passing the monitor through to it.
                final java.util.List<DeployDeviceInfo> deviceInfo = DeviceListProvider.getDevices(monitor);
                // One extra slot holds None at index 0; example: two devices A and B give
                // ["None","A","B"]. The static field is replaced from this worker thread.
                devices = new String[deviceInfo.size() + 1];                
                int i = 1;
                devices[0] = DeployMessages.getString("DeployPreferencePage.None"); //$NON-NLS-1$
                monitor.worked(1);
                
                for (DeployDeviceInfo deployDeviceInfo : deviceInfo) {
                    devices[i] = deployDeviceInfo.getDeviceName();
                    i++;
                }
                // Posts the list update to the UI thread through the list's own display.
                bluetoothDevicesList.getDisplay().asyncExec(new Runnable() {
                    public void run()
                    {
                        // The connection is checked again; if Bluetooth dropped during the search
                        // the list keeps the empty state left by removeAll.
                        if (DeviceListProvider.isBloothToothConnected()) {
                            bluetoothDevicesList.setItems(devices);
                        }
                        // Add the device that was added manually
                        if (device != null && device.length() >= 1) {
                            // Overwrites index 1 with the manually added device; the search button
                            // passes an empty string, so that caller never takes this branch.
                            bluetoothDevicesList.setItem(1, device);
                        }
                        else if (bluetoothDevicesList.getItemCount() == 0) {
                            // Bluetooth dropped during the search and the list stayed empty.
                            bluetoothDevicesList.add(DeployMessages.getString("DeployPreferencePage.None")); //$NON-NLS-1$
                        }
                        else {
                            // Index 0 already holds None from the array; rewriting it keeps the
                            // first entry as None.
                            bluetoothDevicesList.setItem(0, DeployMessages.getString("DeployPreferencePage.None")); //$NON-NLS-1$
                        }
                        // Selects the first found device when there is one, otherwise None;
                        // example: ["None","A"] selects A, which enables the install controls
                        // through checkDeviceSelected.
                        int index = 0;
                        if (bluetoothDevicesList.getItemCount() > 1) {
                            index = 1;
                        }
                        bluetoothDevicesList.setSelection(index);
                        bluetoothDevicesList.showSelection();
                        checkDeviceSelected();
                    }
                });
                
                monitor.worked(1);
                monitor.done();
            }
        };

        // The dialog is parented on the search button's active shell, so it opens modal over the
        // preference dialog.
        CustomProgressMonitor dialog = new CustomProgressMonitor(searchDevicesButton.getDisplay().getActiveShell(),
            DeployMessages.getString("DeployPreferencePage.SearchProgressMsg"), DeployMessages.getString("DeployPreferencePage.SearchingForDevices")); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Started with fork and cancelable both true, though the custom dialog shows no cancel
            // button. Errors thrown by the runnable and interruptions are only logged.
            dialog.run(true, true, runnable);
        }
        catch (InvocationTargetException e) {
            Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.ErrLoadingDevice"), e); //$NON-NLS-1$
        }
        catch (InterruptedException e) {
            Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.ErrLoadingDevice"), e); //$NON-NLS-1$
        }
    }

    /**
     * Deploy the BT Launcher to the selected device.
     */
    private IStatus deployBTLauncher()
    {
        // The listener collects status messages during the deployment and is closed once the
        // dialog returns.
        WRTStatusListener statusListener = new WRTStatusListener();
        statusListener.emitStatus(DeployMessages.getString("DeployPreferencePage.BTLauncherStarted")); //$NON-NLS-1$
        // Precondition: an item is selected; checkDeviceSelected enables the install button only
        // while a non-None item is selected.
        String device = bluetoothDevicesList.getItem(bluetoothDevicesList.getSelectionIndex());
        DeployBTLauncherProgress runnable = new DeployBTLauncherProgress (statusListener, device);
        CustomProgressMonitor dialog = new CustomProgressMonitor(btInstallPushButton.getDisplay().getActiveShell(),
            DeployMessages.getString("DeployPreferencePage.BTLauncherDeployProgress"), DeployMessages.getString("DeployPreferencePage.BTLauncherStarted")); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Modal and blocking: returns only after the runnable has finished, so its status can
            // be read afterwards.
            dialog.run(true, true, runnable);
        }
        catch (InvocationTargetException e) {
            Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.ErrBTlaunching"), e); //$NON-NLS-1$
        }
        catch (InterruptedException e) {
            Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.ErrBTlaunching"), e); //$NON-NLS-1$
        }
        statusListener.close();
        // A null status means no deploy call ran: the bundle was not found, the launcher files
        // were missing, the deployer was not a DeviceDeployer, path resolution failed before the
        // first deploy, or the monitor was cancelled at the start. All of these become one generic
        // error status.
        if (runnable.getStatus() == null) {
            return new Status(IStatus.ERROR, "com.nokia.wrt", //$NON-NLS-1$
                DeployMessages.getString("WrtDeployActionDelegate.ErrErrorDeploy"), null); //$NON-NLS-1$
        }
        else {
            return runnable.getStatus();
        }
    }

    /**
     * Deploys the BT Launcher
     */
    private class DeployBTLauncherProgress implements IRunnableWithProgress
    {

        /**
         * Written on the worker thread and read by deployBTLauncher after the dialog returns;
         * stays null unless a deploy call runs.
         */
        private IStatus status = null;

        WRTStatusListener statusListener = null;

        String device = null;

        public DeployBTLauncherProgress(WRTStatusListener statusListener, String device)
        {
            this.statusListener = statusListener;
            this.device = device;
        }
        
        public IStatus getStatus() {
            return status;
        }
                
        /**
         * @see IRunnableWithProgress
         */
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
            // Four units of work: one at the start, one after the descriptor, one after the
            // archive, and one at the end.
            monitor.beginTask("", 4); //$NON-NLS-1$
            if (monitor.isCanceled()) {
                return;
            }
            monitor.worked(1);

            // Get the bundle
            Bundle bundle = Platform.getBundle("com.nokia.wrt"); //$NON-NLS-1$
            File jarFile = null;
            File jadFile = null;
            if (bundle != null) {
                try {
                    URL jadUrl = bundle.getResource("BluetoothLauncher/BluetoothLauncher.jad"); //$NON-NLS-1$
                    URL jarUrl = bundle.getResource("BluetoothLauncher/BluetoothLauncher.jar"); //$NON-NLS-1$
                    // FileLocator.toFileURL turns a bundle entry into a file-system URL,
                    // extracting the entry if the bundle is packed, so the deployer receives plain
                    // file paths.
                    jadFile = new File(FileLocator.toFileURL(jadUrl).getFile());
                    jarFile = new File(FileLocator.toFileURL(jarUrl).getFile());
                }
                catch (IOException ex) {
                    // A lookup failure is only logged; the files stay null, deployment is skipped
                    // and status stays null.
                    Activator.log(IStatus.ERROR, DeployMessages.getString("DeployPreferencePage.BTLauncherFilesMissing"), //$NON-NLS-1$
                        ex);
                }

                // DEVICE selects device deployment; the status listener is given to the factory
                // and set again on the result.
                IWidgetDeployer wd = WidgetDeployerFactory.createWidgetDeployer("DEVICE", statusListener); //$NON-NLS-1$
                wd.setStatusListener(statusListener);

                DeviceDeployer dp = null;

                if (wd instanceof DeviceDeployer) {
                    dp = (DeviceDeployer) wd;
                    // Both files must exist before anything is sent, so the descriptor is never
                    // deployed alone.
                    if (jadFile != null && jarFile != null && jadFile.exists() && jarFile.exists()) {
                        try {
                            String btJadPath = jadFile.getCanonicalFile().toString();
                            String btJarPath = jarFile.getCanonicalFile().toString();
                            // The descriptor goes first; if it fails the method returns with that
                            // failed status and the archive is not sent. Example: descriptor OK
                            // and archive failing leaves the archive's failure in status and emits
                            // the red message.
                            status = dp.deploy(btJadPath, device, new NullProgressMonitor());
                            if (!status.isOK()) {
                                return;
                            }
                            monitor.worked(1);
                            status = dp.deploy(btJarPath, device, new NullProgressMonitor());
                            monitor.worked(1);
                            if (status.isOK()) {
                                // Deployment state
                                statusListener
                                    .emitStatusWithColor(DeployMessages.getString("DeployPreferencePage.BTLauncherDeploySuccess"), SWT.COLOR_DARK_GREEN, SWT.NORMAL); //$NON-NLS-1$
                            }
                            else { // BTLauncher deployment failed
                                // Deployment state
                                statusListener
                                    .emitStatusWithColor(DeployMessages.getString("DeployPreferencePage.BTLauncherDeployFailed"), SWT.COLOR_RED, SWT.NORMAL); //$NON-NLS-1$                                
                            }
                        }
                        catch (IOException e) {
                            Activator.log(IStatus.ERROR, DeployMessages.getString("WrtDeployActionDelegate.ErrErrorDeploy"), e); //$NON-NLS-1$
                        }
                    }
                }
            }
            monitor.worked(1);
            monitor.done();
        }
    }

    /**
     * Creates custom ProgressMonitorDialog for deploying BT Launcher.
     *  
     */
    public class CustomProgressMonitor extends ProgressMonitorDialog
    {

        /**
         * Title and message are kept from construction because createDialogArea runs later, when
         * the dialog opens.
         */
        private String DialogTitle = null;

        private String DialogMsg = null;

        public CustomProgressMonitor(Shell parent, String DialogTitle, String DialogMsg)
        {
            super(parent);
            this.DialogTitle = DialogTitle;
            this.DialogMsg = DialogMsg;
        }

        /**
         * Empty override, so no cancel button is created and the user cannot stop a search or an
         * install even though run is called as cancelable.
         */
        @Override
        protected void createCancelButton(Composite parent)
        {
            // Removing the cancel button by overriding the createCancelButton
            // method.

        }

        /*
         * Custom progress monitor dialog.
         */
        @Override
        protected Control createDialogArea(Composite parent)
        {
            // The shell title comes from the caller, so the search and install dialogs each show
            // their own title.
            getShell().setText(DialogTitle);

            Control ctrl = null;

            Label iconLabel = new Label(parent, SWT.NONE);
            Image imgDialog = Activator.imageDescriptorFromPlugin("com.nokia.wrt", "icons/bt-icon_32x32.png") //$NON-NLS-1$ //$NON-NLS-2$
                .createImage();
            iconLabel.setImage(imgDialog);

            Label msgLabel = new Label(parent, SWT.NONE);
            msgLabel.setText(DialogMsg);

            // The parent's first child is the icon label created above, and it is returned as the
            // dialog area control.
            ctrl = msgLabel.getParent().getChildren()[0];

            // Assigned to the inherited field because the dialog's own progress monitor reports to
            // this indicator; it spans two cells and takes the extra horizontal space.
            progressIndicator = new ProgressIndicator(parent);
            GridData gd = new GridData();
            gd.heightHint = convertVerticalDLUsToPixels(9);
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = 2;

            progressIndicator.setLayoutData(gd);

            Point pt = getInitialSize();
            // Width comes from the computed initial size and height is fixed at 170 pixels; the
            // location is then computed by the dialog's default placement for that initial size.
            getShell().setSize(pt.x, 170);
            Point locationPoint = getInitialLocation(getInitialSize());
            getShell().setLocation(locationPoint);

            return ctrl;
        }

    }

}
