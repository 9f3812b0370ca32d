/*
 * Runs a local preview of a web app project from an Eclipse command. execute first calls
 * prepareProjectsList, which fills the shared selectedProjects list from the active editor's
 * project or, failing that, from the resources in the current structured selection. Only the first
 * project in that list is previewed. Its project type supplies a preview handler, and a background
 * user job passes the project to that handler if it is an S40PreviewHandler, or reports an error
 * status if it is not. The list and the cached context and selection fields live on the handler
 * instance and are rebuilt on each execution.
 */
package com.nokia.wrt.s40.handlers;

import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.preview.Messages;
import com.nokia.wrt.preview.PreviewStatusListener;
import com.nokia.wrt.s40.preview.S40PreviewHandler;
import com.nokia.wrt.util.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISources;

public class LocalPreviewWebAppHandler extends AbstractHandler implements IHandler {

    /**
     * Cleared and refilled by each prepareProjectsList call. It may hold the same project more
     * than once when several selected resources belong to it.
     */
    private final List<IProject> selectedProjects = new ArrayList<IProject>();
    /**
     * Only replaced when the event's application context is an IEvaluationContext, so a later
     * event without one reuses the previous context.
     */
    private IEvaluationContext context;
    private ISelection currentSelection;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        prepareProjectsList(event);
        Iterator<IProject> iter = selectedProjects.iterator();
        IProject project = null;
        // The whole list goes to the unsaved-editor check, even though only its first entry is
        // previewed below.
        UIUtil.checkEditorUnSavedFiles(selectedProjects);
        // An empty list, such as a selection with no resources, schedules nothing, and the command
        // returns null.
        if (iter.hasNext()) {
            project = iter.next();
            ProjectType projType = ProjectTypeRepository.getInstance()
                    .getProjecType(project);
            IPreviewHandler previewHandler = projType.getPreviewHandler();
            scheduleJobforPreview(previewHandler, project);
        }
        return null;
    }

    private void scheduleJobforPreview(final IPreviewHandler previewHandler,
            final IProject project) {
        Job prevJob = new Job(Messages.PreviewSimulatorActionDelegate_JobName) {
            @Override
            public IStatus run(IProgressMonitor monitor) {
                PreviewStatusListener previewStatListener = new PreviewStatusListener();
                // The listener is attached before either branch so that the error status emitted
                // below reaches the same listener.
                if (previewHandler != null) {
                    previewHandler.setStatusListener(previewStatListener);
                }
                // Only S40PreviewHandler offers handleLocalPreview, so any other handler, or none,
                // takes the error branch. Debug mode is set to false before the call.
                if (previewHandler != null
                        && previewHandler instanceof S40PreviewHandler) {
                    previewHandler.setDebugMode(false);
                    ((S40PreviewHandler) previewHandler).handleLocalPreview(
                            project, monitor);
                } else {
                    WRTStatus wrtStatus = new WRTStatus();
                    wrtStatus
                            .setStatusSource(Messages.PreviewSimulatorActionDelegate_ErrInProject);
                    wrtStatus
                            .setStatusDescription(Messages.PreviewSimulatorActionDelegate_NoPreviewHandlerDefined);
                    previewStatListener.emitStatus(wrtStatus);
                }
                // The listener is closed on both paths. The job reports OK even after emitting the
                // error status, so problems surface only through the listener.
                previewStatListener.close();
                monitor.done();
                return Status.OK_STATUS;

            }

        };
        prevJob.setUser(true);
        prevJob.setPriority(Job.INTERACTIVE);
        prevJob.schedule();
    }

    /**
     * Tries three evaluation-context variables in order: the active menu's editor input, then the
     * menu selection, then the current selection. A null or UNDEFINED_VARIABLE result moves on to
     * the next one. The last lookup is returned unchecked, so the caller must test its type.
     */
    private Object getCurrentSelection(IEvaluationContext context) {
        Object obj = context.getVariable(ISources.ACTIVE_MENU_EDITOR_INPUT_NAME);
        if (obj == null || obj == IEvaluationContext.UNDEFINED_VARIABLE) {
            obj = context.getVariable(ISources.ACTIVE_MENU_SELECTION_NAME);
            if (obj == null || obj == IEvaluationContext.UNDEFINED_VARIABLE) {
                obj = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
            }
        }
        return obj;
    }

    public void prepareProjectsList(ExecutionEvent event) {
        selectedProjects.clear();
        IProject projectFromEditor = UIUtil.getProjectFromEditorInput();
        // A project from the active editor takes precedence, and the selection is then not read at
        // all.
        if (projectFromEditor != null) {
            selectedProjects.add(projectFromEditor);
        } else {
            Object applicationContext = event.getApplicationContext();
            if (applicationContext instanceof IEvaluationContext) {
                this.context = (IEvaluationContext) applicationContext;
            }
            Object selectionObject = getCurrentSelection(this.context);
            if (selectionObject instanceof ISelection) {
                currentSelection = (ISelection) selectionObject;
            } else {
                currentSelection = null;
            }

            // Only structured selections are scanned. Each IResource element adds its owning
            // project, and other elements are skipped. For example, two files in project A and a
            // folder in project B give the list A, A, B.
            if (currentSelection instanceof IStructuredSelection) {
                Iterator<?> iter = ((IStructuredSelection) currentSelection)
                        .iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof IResource) {
                        IProject project = ((IResource) obj).getProject();
                        selectedProjects.add(project);
                    }
                }
            } else {
                return;
            }
        }
    }

}
