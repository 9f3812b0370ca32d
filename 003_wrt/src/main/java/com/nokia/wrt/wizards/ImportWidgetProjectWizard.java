/*
 * Runs a wizard that imports a web app as a new workspace project. ImportWidgetPage selects the
 * source and project type, and newProjectPage, which must be set through setNewProjectPage before
 * Finish, supplies the name and location. On Finish the project is created through the type's
 * creation delegate on a worker thread. The file import, refresh and validation are then queued on
 * the UI thread, all projects are refreshed and decorations updated. Errors are logged and shown
 * in a dialog, and performFinish returns true even after them.
 */
package com.nokia.wrt.wizards;

import com.nokia.wrt.Activator;
import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.project.IImportHandler;
import com.nokia.wrt.core.project.IProjectCreationDelegate;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.projecttypes.ProjectType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * A wizard for importing a web app as a project.
 */
public class ImportWidgetProjectWizard extends BasicNewProjectResourceWizard {
	/**
	 * The wizard id is the class's canonical name.
	 */
	private static final String ID = ImportWidgetProjectWizard.class.getCanonicalName();
	
	private NewProjectPage newProjectPage;
	private ImportWidgetPage importWidgetPage;
	private ProjectType projectType;
	/**
	 * Set on the first Finish. From then on canFinish reports false, so the operation cannot be
	 * started twice.
	 */
	private boolean finishPressed;
	
	public ImportWidgetProjectWizard() {
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin("com.nokia.wrt", "icons/wizard_bg.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setDialogSettings(Activator.getDefault().getDialogSettings());
		// Previous and Next stay shown although addPages adds one page, because the project type
		// adds further pages later.
		setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.getString("ImportWidgetProjectWizard.WindowTitle")); //$NON-NLS-1$
	}
	
	/**
	 * Overridden to do nothing, so the default new project wizard image
	 * is not set.
	 */
	@Override
	protected void initializeDefaultPageImageDescriptor() {
	}
	
	/**
	 * Adds main wizard pages.
	 */
	public void addPages() {
		String title = Messages.getString("ImportWidgetProjectWizard.ImportProjectPageTitle"); //$NON-NLS-1$
		String description = Messages.getString("ImportWidgetProjectWizard.ImportProjectPageDesc"); //$NON-NLS-1$
		// Only the source page is added here. Further pages come from the selected project type
		// once a path is accepted.
		importWidgetPage = new ImportWidgetPage(title, description, this);
		addPage(importWidgetPage);
	}
	
	public String getWizardId() {
	    return ID;
	}
	
	public void setNewProjectPage(NewProjectPage newPage)
	{
		newProjectPage = newPage;
	}
	
	public void setProjectType(ProjectType projType)
	{
		projectType = projType;
	}
	
	public NewProjectPage getNewProjectPage()
	{
		return newProjectPage;
	}
	
	public ProjectType getProjectType()
	{
		return projectType;
	}
	
	public ImportWidgetPage getImportWidgetPage()
	{
		return importWidgetPage;
	}
	
	public boolean canFinish() {
		if (finishPressed) {
			return false;
		}
		return super.canFinish();
	}
	
	/**
	 * Called when 'finish' button is pressed by user.
	 * Creates the new project based on input from UI.
	 */
	public boolean performFinish() {
		finishPressed = true;
		// Updating the buttons right after setting the flag greys out Finish before the long
		// operation runs.
		getContainer().updateButtons();
		// Page values are captured here on the UI thread, and the runnable uses only these final
		// copies.
		final String widgetPath = importWidgetPage.getWidgetPathText();
		final IPath locationPath = newProjectPage.getLocationPath();
		final String projName = newProjectPage.getProjectName();
		try 
		{
			// With fork set to true the work runs on a separate thread, and with cancelable set to
			// false the user cannot stop it. Work is counted in three units: creation, import and
			// refresh.
			getContainer().run(true, false, new IRunnableWithProgress() 
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					monitor.beginTask("Importing Web App...", 3); //$NON-NLS-1$
					try 
					{
						// Create the project.
						IProject newProject = null;
							
						// The path is null when the import page never accepted one, and in that
						// case nothing is created.
						if (widgetPath == null)
						{
							return;
						}
						
							IProjectCreationDelegate prjDelegate = projectType.getProjectCreationDelegate();
							if (prjDelegate != null) 
							{
								// A location equal to the workspace root means the default location.
								if (ResourcesPlugin.getWorkspace().getRoot().getLocation().toString().equals(locationPath.toString()))
								{
								    newProject = prjDelegate.createProject(projName, null);
								}
								else
								{	
								    newProject = prjDelegate.createProject(projName, locationPath.toString());
							    }
							}

						final File destDir = newProject.getLocation().toFile();
						monitor.worked(1);
	
							// Delegate to import handler.
							IImportHandler impHandle = projectType.getImportHandler();
							final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
							if (impHandle != null) 
							{
								// The import, the refresh of the new project and the validation
								// run together on the UI thread in this order, so validation sees
								// the imported files. The handler's wizard argument is this same
								// wizard, reached through the page.
								PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
								{
								    public void run() 
								    {
								        impHandle.handleImport(destDir, widgetPath, getImportWidgetPage().getWizard());
								        // Refresh the project so it picks up the imported files.
                                        try {
                                            project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                                        } catch (CoreException e) {
                                            reportUser(e);
                                            Activator.log(e);                                            
                                        }
                                        IValidator validator = projectType.getValidator();
                                        validator.validate(project);
								    }
								});
								monitor.worked(1);
							}
							
							// Refresh decorations
							IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
							PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
							{
							    public void run()
							    {
							        PlatformUI.getWorkbench().getDecoratorManager().update("com.nokia.wrt.decorator");  //$NON-NLS-1$
							    }
							});
							// Every workspace project is refreshed, not only the new one.
							for (int i=0; i<projects.length; i++)
							{
							    projects[i].refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
							}
							monitor.worked(1);	
							updatePerspective();
							monitor.done();
						} catch (CoreException e) 
						{
							reportUser(e);
							e.printStackTrace();
							Activator.log(IStatus.ERROR, Messages
									.getString("ImportWidgetProjectWizard.ErrCreatingProject"), //$NON-NLS-1$
									e);
						}
					}
			});
		} catch (InvocationTargetException e) {
			reportUser(e);
			Activator.log(e);
		} catch (InterruptedException e) {
			reportUser(e);
			Activator.log(e);
		}

		// Returns true even after an error, so the wizard closes and failures surface only through
		// the dialog and the log.
		return true;
	}
	
    /**
     * Shows the exception message in an error dialog. The dialog is queued on the UI thread, so
     * this method can be called from the worker thread.
     */
    private void reportUser(final Exception e) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(new Shell(), Messages
                        .getString("ImportWidgetProjectWizard.ErrCreatingProject"), //$NON-NLS-1$
                        e.getMessage());
		}
	});
    }
}
