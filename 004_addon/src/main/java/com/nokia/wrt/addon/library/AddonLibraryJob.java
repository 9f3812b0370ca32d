/*
 * Gathers the library details for a project in a background job and then shows the library wizard
 * on the UI thread. launchLibraryWizardforProject creates and schedules the job. run loads and
 * refreshes the project's add-on metadata, refreshes the metadata folder in the workspace and
 * hands the metadata to launchWizard. launchWizard opens the dialog asynchronously, so the job
 * thread never touches widgets.
 */
package com.nokia.wrt.addon.library;

import com.nokia.sdt.utils.WorkbenchUtils;
import com.nokia.wrt.addon.Activator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class AddonLibraryJob extends Job {
    /**
     * The job most recently launched; each launch replaces it.
     */
    private static AddonLibraryJob _job;

    private final IProject _project;

    private AddonLibraryJob(IProject project, String name) {
        super(name);
        this._project = project;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        final AddonXMLMetaData addonXMLMetaData = AddonXMLMetaData.getXmlMetaDataForProject(this._project);
        try {
            IFolder metaDataFolder = LibraryUtils.getMetadataFolder(this._project);
            // Refreshing the metadata folder lets the workspace see changes made on disk; a
            // CoreException is logged and the wizard still opens.
            metaDataFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            Activator.log(e);
        }
        launchWizard(addonXMLMetaData);
        return Status.OK_STATUS;
    }

    private void launchWizard(final AddonXMLMetaData addonXMLMetaData) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        // asyncExec queues the dialog on the display thread, so run returns OK before the wizard
        // is shown or closed.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                LibraryLauncherWizard libwizard = new LibraryLauncherWizard(_project, addonXMLMetaData);
                WizardDialog dialog = new WizardDialog(WorkbenchUtils.getActiveShell(), libwizard) {
                    @Override
                    protected void createButtonsForButtonBar(final Composite parent) {
                        super.createButtonsForButtonBar(parent);
                        Button finishButton = this.getButton(IDialogConstants.FINISH_ID);
                        // The wizard's Finish button is relabelled OK after the standard buttons
                        // are created.
                        finishButton.setText(IDialogConstants.OK_LABEL);
                    }
                };
                dialog.create();
                dialog.open();
            }
        });
    }

    public static void launchLibraryWizardforProject(IProject project) {
        AddonLibraryJob._job = new AddonLibraryJob(project, "Gathering library details...");
        // INTERACTIVE priority and setUser(true) make the platform treat this as a user-started
        // job and show its progress.
        AddonLibraryJob._job.setPriority(Job.INTERACTIVE);
        AddonLibraryJob._job.setUser(true);
        AddonLibraryJob._job.schedule();
    }
}
