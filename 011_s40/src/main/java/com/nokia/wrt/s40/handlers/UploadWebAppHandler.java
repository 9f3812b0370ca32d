/*
 * Runs the upload command. prepareProjectsList first fills the shared fields (context,
 * currentSelection and selectedProjects) from the command's application context, and execute then
 * reads selectedProjects, so it must run first on every call. Open editors are checked for unsaved
 * files. Only the first project is then handed to a background user job, which uploads it through
 * its project type's preview handler. Progress and errors go to a new PreviewStatusListener inside
 * the job, so the command itself always returns null at once.
 */
package com.nokia.wrt.s40.handlers;

import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.preview.PreviewStatusListener;
import com.nokia.wrt.s40.S40Messages;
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

/**
 * Handler for uploading the selected WRT S40 project.
 */
@SuppressWarnings({ "rawtypes", "deprecation" })
public class UploadWebAppHandler extends AbstractHandler implements IHandler {

	private IEvaluationContext context;
	private ISelection currentSelection;
	// Reused across executions and cleared by prepareProjectsList. Each selected resource adds its
	// project, so two files from one project put that project in twice; only the first entry is
	// ever uploaded.
	private final List<IProject> selectedProjects = new ArrayList<IProject>();

	public UploadWebAppHandler() {
		super();
	}
	 /**
     * This method handles the user selection (from context menu) and schedules
     * the upload of the first selected project.
     *
     * @param event the execution event
     */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		prepareProjectsList(event);
		Iterator<IProject> iter = selectedProjects.iterator();
		IPreviewHandler previewHandler = null;
		IProject project = null;
		//check for unsaved files in open editors
		UIUtil.checkEditorUnSavedFiles(selectedProjects);

		// An empty list means nothing is scheduled. Otherwise the handler comes from the project's
		// type and may be null, which the job reports as an error.
		if (iter.hasNext()) {
			project = iter.next();
			ProjectType projType = ProjectTypeRepository.getInstance()
					.getProjecType(project);
			previewHandler = projType.getPreviewHandler();
			scheduleJobforUpload(previewHandler, project);
		}
		
		return null;
	}
	 /**
     * This method schedules a user job for the upload.
     *
     * @param previewHandler the preview handler of the project
     * @param project the project to upload
     */
	private void scheduleJobforUpload(final IPreviewHandler previewHandler, final IProject project){
		//Run the upload as a background job.
		final Job uploadJob = new Job(S40Messages.UploadJobName) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				PreviewStatusListener previewStatListener = new PreviewStatusListener();
				// A non-null handler that is not an S40PreviewHandler gets the listener attached,
				// but no upload is started.
				if (previewHandler != null) {
					previewHandler.setStatusListener(previewStatListener);
					if (previewHandler instanceof S40PreviewHandler) {
						S40PreviewHandler s40Handler = (S40PreviewHandler) previewHandler;
						s40Handler.uploadS40WebApp(project, monitor);
					}
				} else {
					WRTStatus wrtStatus = new WRTStatus();
					wrtStatus.setStatusSource(S40Messages.ErrInProject);
					wrtStatus.setStatusDescription(S40Messages.NoUploadHandlerDefined);
					previewStatListener.emitStatus(wrtStatus);
				}
				// The listener is closed on both branches. The job returns OK whatever happens, so
				// failures show up only as statuses emitted through the listener.
				previewStatListener.close();
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated and gives it interactive priority, so the Jobs framework
		// shows its progress and runs it ahead of background work.
		uploadJob.setUser(true);
		uploadJob.setPriority(Job.INTERACTIVE);
		uploadJob.schedule();
	
	}

	/**
	 * Prepare a list of selected projects.
	 * 
	 * @param event
	 *            the execution event.
	 */
	public void prepareProjectsList(ExecutionEvent event) {
		// The context field is replaced only when the application context is an
		// IEvaluationContext; otherwise the value left by an earlier call is reused.
		Object applicationContext = event.getApplicationContext();
		if (applicationContext instanceof IEvaluationContext) {
			context = (IEvaluationContext) applicationContext;
		}

		Object selectionObject = getCurrentSelection(context);
		// If the variable found is not an ISelection, currentSelection becomes null and the list
		// is filled only from the active editor.
		if (selectionObject instanceof ISelection) {
			currentSelection = (ISelection) selectionObject;
		} else {
			currentSelection = null;
		}

		this.selectedProjects.clear();
		// Each element that is an IResource contributes its project, and all other elements are
		// ignored.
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
		}
		if (selectedProjects.size() == 0){
			IProject projectFromEditor = UIUtil.getProjectFromEditorInput();
			if(projectFromEditor != null ){
				selectedProjects.add(projectFromEditor);
			}
		}
	}

	// The first variable that is neither null nor UNDEFINED_VARIABLE wins, checked in this order:
	// activeMenuEditorInput, then activeMenuSelection, then selection.
	private Object getCurrentSelection(IEvaluationContext context) {
		Object obj = context
				.getVariable("activeMenuEditorInput");
		if (obj == null
				|| obj == IEvaluationContext.UNDEFINED_VARIABLE) {
			obj = context
					.getVariable("activeMenuSelection");
			if (obj == null
					|| obj == IEvaluationContext.UNDEFINED_VARIABLE) {
				obj = context.getVariable("selection");
			}
		}
		return obj;
	}
}
