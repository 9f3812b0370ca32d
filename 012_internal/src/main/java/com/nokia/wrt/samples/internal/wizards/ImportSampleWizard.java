/*
 * Runs a one-page wizard that collects a project name and an optional location. Inside a workspace
 * operation on the wizard's container, it copies the sample's files to the target folder and then
 * asks the sample's runtime support to create the workspace project there. addPages must have
 * created the page before performFinish reads it. Failures are logged, shown in an error dialog
 * and keep the wizard open. On success, the runtime support opens the sample's editors on the
 * given page.
 */
package com.nokia.wrt.samples.internal.wizards;

import com.nokia.wrt.samples.internal.Messages;
import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.IRuntimeProjectSupport;
import com.nokia.wrt.samples.model.ISampleProject;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Copies a sample application to a new location and makes it a workspace project of the sample's
 * runtime type, then opens its start file.
 */
public class ImportSampleWizard extends Wizard {

    private final ISampleProject project;
    private final IWorkbenchPage page;
    private ImportSampleWizardPage mainPage;

    public ImportSampleWizard(ISampleProject project, IWorkbenchPage page) {
        this.project = project;
        this.page = page;
        setWindowTitle(Messages.ImportSampleWizard_Title);
        // Lets getContainer().run show progress for the copy and the project creation.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        mainPage = new ImportSampleWizardPage(project);
        addPage(mainPage);
    }

    @Override
    public boolean performFinish() {
        final String name = mainPage.getProjectName();
        // A null location means the default one, <workspace>/<name>.
        final IPath location = mainPage.getLocationPath();
        // The runtime support is looked up from the sample before the operation runs, so the same
        // support creates the project and later opens its editors.
        final IRuntimeProjectSupport support = SamplesPlugin.getDefault()
                .getProjectTypesRegistry().getProjectTypeSupport(project);
        // A one-element array lets the anonymous operation hand the created project back, since
        // the inner class can only see final locals.
        final IProject[] created = new IProject[1];
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException {
                // Two units of work: one for the copy and one for creating the project, each split
                // off in turn.
                SubMonitor sub = SubMonitor.convert(monitor,
                        NLS.bind(Messages.ImportSampleWizard_TaskName, project.getName()), 2);
                // Example: with the workspace at /ws and the name demo, the default target is
                // /ws/demo. A custom location is used as it is, without the name appended.
                IPath target = location != null ? location
                        : ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name);
                // The files go in first, so the new project finds them when it is configured.
                project.copy(EFS.getLocalFileSystem().getStore(target), EFS.NONE, sub.split(1));
                // For the default location a null URI is passed, so the project is created at the
                // workspace default, where the files were just copied under the same name.
                URI locationURI = location == null ? null : URIUtil.toURI(location);
                created[0] = support.createWorkspaceProject(project, name, locationURI,
                        sub.split(1));
            }
        };
        try {
            // Runs the operation forked and not cancelable. WorkspaceModifyOperation runs it as
            // one atomic workspace change.
            getContainer().run(true, false, op);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A CoreException keeps its own status for the dialog. Any other cause is wrapped in
            // an error status of this plug-in that carries its message.
            IStatus status = cause instanceof CoreException ? ((CoreException) cause).getStatus()
                    : new Status(IStatus.ERROR, SamplesPlugin.PLUGIN_ID, cause.getMessage(), cause);
            SamplesPlugin.log(cause);
            ErrorDialog.openError(getShell(), Messages.ImportSampleWizard_Title,
                    Messages.ImportSampleWizard_Error, status);
            return false;
        } catch (InterruptedException e) {
            // Returning false keeps the wizard open; no dialog is shown for an interruption.
            return false;
        }
        // Editors open only when a project came back and a page was given. Returning true closes
        // the wizard in either case.
        if (created[0] != null && page != null) {
            support.openEditors(project, created[0], page);
        }
        return true;
    }
}
