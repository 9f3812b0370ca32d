/*
 * Opens the import wizard for the sample project that contains the current selection. On each
 * selection change the first selected IFileStore is walked up through its parents to the enclosing
 * ISampleProject, which is cached; the action is enabled only when one is found. run opens a modal
 * wizard dialog on the tree viewer's shell with that project and the workbench page.
 */
package com.nokia.wrt.samples.internal.actions;

import com.nokia.wrt.samples.internal.wizards.ImportSampleWizard;
import com.nokia.wrt.samples.model.ISampleProject;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ImportSampleAction extends SelectionProviderAction implements
        IAction {

    private ISampleProject project = null;
    private final TreeViewer treeViewer;
    private final IWorkbenchPage page;

    public ImportSampleAction(TreeViewer provider, IWorkbenchPage page) {
        super(provider, "Import Sample as a Project...");
        this.treeViewer = provider;
        this.page = page;

        setToolTipText("Imports selected sample application as a workspace project");
        setDescription("Imports selected sample application as a workspace project");
        // Borrows the icon of the workbench's standard import action for the active window.
        ImageDescriptor imageDescriptor = ActionFactory.IMPORT.create(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow())
                .getImageDescriptor();
        setImageDescriptor(imageDescriptor);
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

    /**
     * Recursive climb: for main.js inside Clock/js it goes main.js, then js, then Clock, and stops
     * at the first ISampleProject. If a null parent comes first, the cast of null yields null and
     * the action stays disabled.
     */
    private ISampleProject getProject(IFileStore firstElement) {
        if (firstElement != null && !(firstElement instanceof ISampleProject)) {
            return getProject(firstElement.getParent());
        }
        return (ISampleProject) firstElement;
    }

    @Override
    public void run() {
        if (project != null) {
            WizardDialog dialog =
                new WizardDialog(treeViewer.getControl().getShell(),
                                 new ImportSampleWizard(project, page));
            dialog.open();
        }
    }
}
