/*
 * Wizard with a single LibraryWizardPage on which the user picks add-on libraries for a project.
 * On finish with a selection, a workbench job copies the chosen libraries' files and adds their
 * JSDT containers. That job, or a cancel, releases the metadata model handed in by AddonLibraryJob
 * and disconnects its file buffer.
 */
package com.nokia.wrt.addon.library;

import com.nokia.wrt.addon.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.progress.WorkbenchJob;

public class LibraryLauncherWizard extends Wizard {
    private LibraryWizardPage libraryWizardPage;
    private IProject project;
    private AddonXMLMetaData addonXMLMetaData;

    public LibraryLauncherWizard(IProject project, AddonXMLMetaData addonXMLMetaData) {
        this.project = project;
        this.addonXMLMetaData = addonXMLMetaData;
        setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/wizard_bg.png"));
        setWindowTitle("Add-On Library Wizard");
    }

    @Override
    public void addPages() {
        this.libraryWizardPage = new LibraryWizardPage(this.project);
        addPage(this.libraryWizardPage);
    }

    @Override
    public boolean performFinish() {
        final LibraryInfo[] libInfo = this.libraryWizardPage.getSelectedLibraries();
        // With nothing selected, the wizard closes and no job is scheduled.
        if (libInfo.length == 0) {
            return true;
        }
        WorkbenchJob job = new WorkbenchJob("Adding libraries") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // Runs on the UI thread after the dialog has closed; the copy receives the same
                // metadata instance the wizard was opened with.
                LibraryUtils.copyFiles(LibraryLauncherWizard.this.project, libInfo, LibraryLauncherWizard.this.addonXMLMetaData);
                LibraryUtils.addJSDTContainers(LibraryLauncherWizard.this.project, libInfo);

                // refresh the project settings folder before releasing the metadata model
                try {
                    LibraryLauncherWizard.this.project.getFolder(".settings").refreshLocal(
                            IResource.DEPTH_INFINITE,
                            null);
                } catch (CoreException e) {
                    Activator.log(e);
                } finally {
                    // The finally block releases the model and then disconnects the buffer even
                    // when the refresh fails, undoing what
                    // AddonXMLMetaData.getXmlMetaDataForProject acquired.
                    LibraryLauncherWizard.this.addonXMLMetaData.releaseModel();
                    AddonXMLMetaData.disconnectFromFile(new Path(LibraryUtils.getMetaDataFilePath(LibraryLauncherWizard.this.project).getAbsolutePath()));
                }
                return Status.OK_STATUS;
            }
        };

        job.setUser(true);

        // A rule on the workspace root keeps the job from running at the same time as other jobs
        // that hold conflicting resource rules.
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();

        return true;
    }

    @Override
    public boolean performCancel() {
        this.addonXMLMetaData.releaseModel();
        // Cancel does the same release and disconnect as the finish job, because the model was
        // acquired before the wizard opened.
        AddonXMLMetaData.disconnectFromFile(new Path(LibraryUtils.getMetaDataFilePath(this.project).getAbsolutePath()));
        return true;
    }

    public AddonXMLMetaData getAddonXMLMetaData() {
        return this.addonXMLMetaData;
    }

}
