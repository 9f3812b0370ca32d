/*
 * Builds a checkbox table of the add-on libraries that LibraryManager reads from the registry,
 * each labelled by a LibLabelProvider given the project and the wizard's metadata. The wizard
 * reads the checked entries through getSelectedLibraries, which returns nothing until
 * createControl has made the viewer.
 */
package com.nokia.wrt.addon.library;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lists the add-on libraries with their state in the project (see LibLabelProvider); the checked
 * ones are added on Finish.
 */
public class LibraryWizardPage extends WizardPage {
    private final IProject project;
    private CheckboxTableViewer viewer;

    public LibraryWizardPage(IProject project) {
        super("LibraryWizardPage"); //$NON-NLS-1$
        this.project = project;
        setTitle(Messages.LibraryWizardPage_Title);
        setDescription(NLS.bind(Messages.LibraryWizardPage_Description, project.getName()));
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        new Label(container, SWT.WRAP).setText(Messages.LibraryWizardPage_Legend);
        this.viewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
        this.viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        this.viewer.setContentProvider(ArrayContentProvider.getInstance());
        // The cast requires the page to sit in a LibraryLauncherWizard; in any other wizard it
        // throws ClassCastException.
        this.viewer.setLabelProvider(new LibLabelProvider(this.project, ((LibraryLauncherWizard) getWizard()).getAddonXMLMetaData()));
        LibraryInfo[] libraries = LibraryManager.getLibraryManager().getExtendedLibraries();
        this.viewer.setInput(libraries);
        // With no libraries the empty table is still shown, and only a warning explains it.
        if (libraries.length == 0) {
            setMessage(Messages.LibraryWizardPage_NoLibraries, IMessageProvider.WARNING);
        }
        setControl(container);
    }

    public LibraryInfo[] getSelectedLibraries() {
        // Before createControl there is no viewer, so nothing counts as selected.
        if (this.viewer == null) {
            return new LibraryInfo[0];
        }
        Object[] checked = this.viewer.getCheckedElements();
        // Copying into LibraryInfo[].class gives a typed array, which works because the input
        // holds only LibraryInfo objects.
        return Arrays.copyOf(checked, checked.length, LibraryInfo[].class);
    }
}
