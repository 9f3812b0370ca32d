/*
 * Launches the selected sample through its project type support in a background job. The action
 * tracks the selection the same way the import action does, resolving the first selected store up
 * to its enclosing ISampleProject. run schedules a RunSampleJob, which looks up the project's
 * support in the plugin's registry and calls its run method off the UI thread.
 */
package com.nokia.wrt.samples.internal.actions;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.ISampleProject;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.statushandlers.StatusManager;

public class RunSampleAction extends SelectionProviderAction {

    public static class RunSampleJob extends Job {

        private final ISampleProject project;

        public RunSampleJob(ISampleProject project) {
            super(String.format("Starting \"%s\" sample application", project
                    .getName()));
            this.project = project;
            // Marking it a user, non-system job makes the platform show its progress instead of
            // hiding it.
            setUser(true);
            setSystem(false);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // When no registered type supports the project, the registry returns its no-op
                // delegate, so the job finishes with OK and does nothing.
                SamplesPlugin.getDefault().getProjectTypesRegistry()
                        .getProjectTypeSupport(project).run(project, monitor);
            } catch (CoreException e) {
                // Failures are both shown to the user and written to the log, and the same status
                // becomes the job's result.
                StatusManager.getManager().handle(e.getStatus(),
                        StatusManager.SHOW | StatusManager.LOG);
                return e.getStatus();

            }
            return Status.OK_STATUS;
        }
    }

    private ISampleProject project = null;

    public RunSampleAction(ISelectionProvider provider) {
        super(provider, "Preview Sample Locally...");
        setDescription("Runs selected sample application in the simulator");
        setToolTipText("Runs selected sample application in the simulator");
        setImageDescriptor(SamplesPlugin.getDefault().getImageRegistry()
                .getDescriptor("run"));
        // Stays disabled until a selection inside a sample project arrives.
        setEnabled(false);
    }

    @Override
    public void selectionChanged(IStructuredSelection selection) {
        project = null;
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            if (firstElement instanceof IFileStore) {
                project = getProject((IFileStore) firstElement);
            }
        }
        setEnabled(project != null);
    }

    private ISampleProject getProject(IFileStore firstElement) {
        if (firstElement != null && !(firstElement instanceof ISampleProject)) {
            return getProject(firstElement.getParent());
        }
        return (ISampleProject) firstElement;
    }

    @Override
    public void run() {
        if (project != null) {
            new RunSampleJob(project).schedule();
        }
    }
}
