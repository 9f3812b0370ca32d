/*
 * Command handler that resolves the selection to a project, finds its project type's deployment
 * handler, reads the target device and deployment kind from this plug-in's preference store, and
 * runs the deployment in a user job. Status output goes to a console listener that the job creates
 * before the handler call and closes after it.
 */
package com.nokia.wrt.core.deploy;

import com.nokia.wrt.Activator;
import com.nokia.wrt.WRTStatusListener;
import com.nokia.wrt.core.project.IDeploymentHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Deploys the selected web app project with its project type's deployment handler, to the target
 * chosen on the Deploy preference page (deployment kind "wrtDeploychoicePreference", device
 * "selectedDeviceName"; the handler itself reads USB or Bluetooth mode).
 */
public class WrtDeployHandler extends AbstractHandler {

    /**
     * @return the scheduled deployment job, or null when the selection holds no project with a
     *         deployment handler
     */
    public Object execute(ExecutionEvent event) {
        // Only the first element of a structured selection counts; any other selection kind leaves
        // resource null and the command does nothing.
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        IResource resource = null;
        if (selection instanceof IStructuredSelection) {
            // Adapters.adapt gives null for an element that neither is nor adapts to a resource.
            resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
        }
        if (resource == null) {
            return null;
        }
        final IProject project = resource.getProject();
        ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
        // An unknown project type and a type without a handler both end in the logged error below.
        final IDeploymentHandler handler = type == null ? null : type.getDeploymentHandler();
        if (handler == null) {
            Activator.log(IStatus.ERROR, DeployMessages.getString("WrtDeployActionDelegate.ErrErrorDeploy") //$NON-NLS-1$
                + ": " + project.getName(), null); //$NON-NLS-1$
            return null;
        }
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // An unset preference reads as "", which means no device was chosen and becomes the
        // localized "None" text.
        final String device = store.getString("selectedDeviceName").length() == 0 //$NON-NLS-1$
            ? DeployMessages.getString("DeployPreferencePage.None") : store.getString("selectedDeviceName"); //$NON-NLS-1$ //$NON-NLS-2$
        final String kind = store.getString("wrtDeploychoicePreference").length() == 0 //$NON-NLS-1$
            ? "DEVICE" : store.getString("wrtDeploychoicePreference"); //$NON-NLS-1$ //$NON-NLS-2$
        // MessageFormat fills {0} of the job-name text with the project name.
        Job job = new Job(MessageFormat.format(DeployMessages.getString("WrtDeployActionDelegate.JobName"), project.getName())) { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                // The finally block closes the listener's stream even when the handler throws,
                // which then propagates out of run.
                WRTStatusListener listener = new WRTStatusListener();
                try {
                    handler.setStatusListener(listener);
                    handler.handleDeployment(project, device, kind);
                } finally {
                    listener.close();
                }
                return Status.OK_STATUS;
            }
        };
        // Marks the job as user-initiated, so the platform may show its progress in a dialog.
        job.setUser(true);
        job.schedule();
        return job;
    }
}
