/*
 * Builds a three-column form with a project name field, a default-location checkbox, and a
 * location field with a browse button, and validates the input on every change. While the checkbox
 * is on, the location field is disabled and follows the name, showing the workspace location plus
 * the trimmed name. Turning the checkbox off lets the user type or browse for a folder. validate
 * sets the page's error message and completeness, and the wizard reads the result through
 * getProjectName and getLocationPath.
 */
package com.nokia.wrt.samples.internal.wizards;

import com.nokia.wrt.samples.internal.Messages;
import com.nokia.wrt.samples.model.ISampleProject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the new project's name and location; the name defaults to the sample's name.
 */
class ImportSampleWizardPage extends WizardPage {

    private final ISampleProject sample;
    private Text nameText;
    private Button defaultLocation;
    private Text locationText;
    private Button browse;

    /**
     * The sample must not be null: its name is put into the title here and into the name field
     * when the controls are built.
     */
    ImportSampleWizardPage(ISampleProject sample) {
        super("ImportSamplePage"); //$NON-NLS-1$
        this.sample = sample;
        setTitle(NLS.bind(Messages.ImportSamplePage_Title, sample.getName()));
        setDescription(Messages.ImportSamplePage_Description);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: label, field and browse button. The name field and the checkbox span the
        // spare columns.
        composite.setLayout(new GridLayout(3, false));

        new Label(composite, SWT.NONE).setText(Messages.ImportSamplePage_ProjectName);
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        nameText.setText(sample.getName());
        // The listener is added after the initial text is set, so it runs only on later edits.
        // defaultLocation and locationText are created further down, but they exist by the time
        // any edit fires.
        nameText.addListener(SWT.Modify, e -> {
            if (defaultLocation.getSelection()) {
                locationText.setText(getDefaultLocation().toOSString());
            }
            validate();
        });

        defaultLocation = new Button(composite, SWT.CHECK);
        defaultLocation.setText(Messages.ImportSamplePage_UseDefaultLocation);
        // Starts checked, matching the location field and browse button that are disabled below.
        defaultLocation.setSelection(true);
        defaultLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        new Label(composite, SWT.NONE).setText(Messages.ImportSamplePage_Location);
        locationText = new Text(composite, SWT.BORDER);
        locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        locationText.setText(getDefaultLocation().toOSString());
        locationText.setEnabled(false);
        locationText.addListener(SWT.Modify, e -> validate());
        browse = new Button(composite, SWT.PUSH);
        browse.setText(Messages.ImportSamplePage_Browse);
        browse.setEnabled(false);
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                // The dialog opens at the current location text. A cancelled dialog returns null
                // and leaves the field unchanged.
                dialog.setFilterPath(locationText.getText());
                String dir = dialog.open();
                if (dir != null) {
                    locationText.setText(dir);
                }
            }
        });
        defaultLocation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Switching back to the default discards a typed location and restores the
                // workspace one.
                boolean custom = !defaultLocation.getSelection();
                locationText.setEnabled(custom);
                browse.setEnabled(custom);
                if (!custom) {
                    locationText.setText(getDefaultLocation().toOSString());
                }
                validate();
            }
        });
        setControl(composite);
        // Validates once after all widgets exist, so a sample name that clashes with an existing
        // project or folder shows its error at once.
        validate();
    }

    /**
     * Example: a workspace at /ws and the name text " demo " give /ws/demo.
     */
    private IPath getDefaultLocation() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation()
                .append(nameText.getText().trim());
    }

    private void validate() {
        String error = null;
        String name = getProjectName();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // The checks run in order and stop at the first failure: empty name, name not valid for a
        // project, project already in the workspace, empty location, then a location already
        // present on disk.
        if (name.length() == 0) {
            error = Messages.ImportSamplePage_NameEmpty;
        } else {
            IStatus status = ResourcesPlugin.getWorkspace().validateName(name,
                    IResource.PROJECT);
            if (!status.isOK()) {
                error = status.getMessage();
            } else if (root.getProject(name).exists()) {
                error = NLS.bind(Messages.ImportSamplePage_ProjectExists, name);
            } else if (locationText.getText().trim().length() == 0) {
                error = Messages.ImportSamplePage_LocationEmpty;
            } else if (new Path(locationText.getText().trim()).toFile().exists()) {
                // The sample is copied into a new folder; an existing one is never merged into.
                error = NLS.bind(Messages.ImportSamplePage_LocationExists,
                        locationText.getText().trim());
            }
        }
        setErrorMessage(error);
        // The page counts as complete only when no error was found, which is what lets the wizard
        // finish.
        setPageComplete(error == null);
    }

    String getProjectName() {
        return nameText.getText().trim();
    }

    /**
     * The chosen location, or null for the default one.
     */
    IPath getLocationPath() {
        // The text is trimmed the same way validate trimmed it, so the checked path is the one
        // returned.
        return defaultLocation.getSelection() ? null : new Path(locationText.getText().trim());
    }
}
