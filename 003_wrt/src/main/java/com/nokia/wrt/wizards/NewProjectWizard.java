package com.nokia.wrt.wizards;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.carbide.templatewizard.process.ProcessRunner;
import com.nokia.wrt.Activator;
import com.nokia.wrt.addon.template.WRTTemplateCollector;
import com.nokia.wrt.core.project.IProjectCreationDelegate;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.wizards.contrib.AbstractWTWizardContributor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * File &gt; New &gt; Web App Project. Offers the templates of com.nokia.wrt.addon.templatewizard
 * whose project type names this wizard. On Finish the page values become the template values,
 * the wizard contributors prepare the template, the project type's creation delegate makes the
 * project, the template's processes fill it and the type's validator checks it.
 */
public class NewProjectWizard extends Wizard implements INewWizard {
	public static final String ID = "com.nokia.wrt.wizards.NewProjectWizard"; //$NON-NLS-1$

	private IWorkbench workbench;
	private NewProjectTemplatePage templatePage;
	private NewProjectPage newProjectPage;
	private NewProjectAuthorPage authorPage;

	public NewProjectWizard() {
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin("com.nokia.wrt", "icons/wizard_bg.png")); //$NON-NLS-1$ //$NON-NLS-2$
		// The contributors keep their history (author, app keys) in the dialog settings.
		setDialogSettings(Activator.getDefault().getDialogSettings());
		setWindowTitle(WizardMessages.NewProjectWizard_WindowTitle);
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {
		List<Template> templates = new ArrayList<Template>();
		for (Template template : new WRTTemplateCollector().getTemplates()) {
			// A template whose file did not load has no processes to run.
			if (ID.equals(template.getWizardId()) && template.getTemplateType() != null) {
				templates.add(template);
			}
		}
		templatePage = new NewProjectTemplatePage(templates);
		addPage(templatePage);
		newProjectPage = new NewProjectPage(WizardMessages.NewProjectWizard_ProjectPageTitle,
				WizardMessages.NewProjectWizard_ProjectPageDesc, ""); //$NON-NLS-1$
		// A new web app starts at a version: the S40 rules refuse an empty one.
		newProjectPage.setVersion("1.0"); //$NON-NLS-1$
		addPage(newProjectPage);
		authorPage = new NewProjectAuthorPage();
		addPage(authorPage);
	}

	public NewProjectTemplatePage getTemplatePage() {
		return templatePage;
	}

	public NewProjectPage getNewProjectPage() {
		return newProjectPage;
	}

	@Override
	public boolean performFinish() {
		final Template template = templatePage.getSelectedTemplate();
		ProjectType projectType = ProjectTypeRepository.getInstance().getProjectType(template.getProjectTypeId());
		final IProjectCreationDelegate delegate = projectType == null ? null : projectType.getProjectCreationDelegate();
		if (delegate == null) {
			MessageDialog.openError(getShell(), WizardMessages.NewProjectWizard_ErrCreatingProject,
					WizardMessages.NewProjectWizard_ErrNoProjectType);
			return false;
		}
		final IValidator validator = projectType.getValidator();
		final String projectName = newProjectPage.getProjectName();
		IPath locationPath = newProjectPage.getLocationPath();
		// The workspace root stands for the default location, which the delegate takes as null.
		final String location = locationPath.equals(ResourcesPlugin.getWorkspace().getRoot().getLocation()) ? null
				: locationPath.toString();

		Map<String, Object> values = template.getTemplateValues();
		values.putAll(newProjectPage.getPageValues());
		values.put("PROJECT_NAME", projectName); //$NON-NLS-1$
		values.put("author", authorPage.getAuthor()); //$NON-NLS-1$
		values.put("authoremail", authorPage.getAuthorEmail()); //$NON-NLS-1$
		// On the display thread: contributors may ask the user.
		for (AbstractWTWizardContributor contributor : newProjectPage.getWizardContributors()) {
			contributor.performPreprocessingTask(template, this);
		}
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					SubMonitor sub = SubMonitor.convert(monitor, WizardMessages.NewProjectWizard_Creating, 3);
					try {
						IProject project = delegate.createProject(projectName, location);
						sub.worked(1);
						ProcessRunner.runProcesses(template, sub.split(1));
						project.refreshLocal(IResource.DEPTH_INFINITE, sub.split(1));
						if (validator != null) {
							validator.validate(project);
						}
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			Activator.log(WizardMessages.NewProjectWizard_ErrCreatingProject, e.getCause());
			MessageDialog.openError(getShell(), WizardMessages.NewProjectWizard_ErrCreatingProject,
					e.getCause().getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		if (workbench != null) {
			BasicNewResourceWizard.selectAndReveal(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName),
					workbench.getActiveWorkbenchWindow());
		}
		return true;
	}
}
