/*
 * Handles the command that opens the add-on library wizard: it works out which workspace projects
 * the user's selection or edited file belongs to, and starts the library job for the first of
 * them. execute calls prepareProjectsList, which reads the event's evaluation context, picks a
 * selection source through getCurrentSelection and rebuilds the selectedProjects list; execute
 * then reads that list. The context and the selection are kept in fields between executions.
 */
package com.nokia.wrt.addon.handlers;

import com.nokia.wrt.addon.library.AddonLibraryJob;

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
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ImportAddonLibraryHandler extends AbstractHandler implements IHandler {
    /**
     * Projects of the selected resources, in selection order and with no duplicates; rebuilt on
     * each execution.
     */
    private final List<IProject> selectedProjects = new ArrayList<IProject>();
    /**
     * Kept from the last event that carried an evaluation context; an event without one reuses the
     * earlier context.
     */
    private IEvaluationContext context;
    private ISelection currentSelection;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IProject project = null;
        // This refills selectedProjects from the current selection, or the menu's editor input;
        // with neither it is left empty.
        prepareProjectsList(event);
        Iterator<IProject> iter = this.selectedProjects.iterator();
        // When several projects are selected, only the first one gets the wizard; with none,
        // nothing is launched.
        if (iter.hasNext()) {
            project = iter.next();
            AddonLibraryJob.launchLibraryWizardforProject(project);
        }
        return null;
    }

    public void prepareProjectsList(ExecutionEvent event) {
        Object applicationContext = event.getApplicationContext();
        if (applicationContext instanceof IEvaluationContext) {
            this.context = (IEvaluationContext) applicationContext;
        }
        Object selectionObject = getCurrentSelection(this.context);
        if (selectionObject instanceof ISelection) {
            this.currentSelection = (ISelection) selectionObject;
        } else {
            // The menu's editor input stands for the file being edited.
            IResource resource = Adapters.adapt(selectionObject, IResource.class);
            this.currentSelection = resource == null ? null : new StructuredSelection(resource);
        }
        this.selectedProjects.clear();
        if (this.currentSelection instanceof IStructuredSelection) {
            Iterator<?> iter = ((IStructuredSelection) this.currentSelection).iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                // Elements that are not workspace resources are skipped.
                if (element instanceof IResource) {
                    IProject project = ((IResource) element).getProject();
                    // Two files in the same project give one entry, so the list holds each project
                    // once.
                    if (!this.selectedProjects.contains(project)) {
                        this.selectedProjects.add(project);
                    }
                }
            }
            return;
        }
    }

    private Object getCurrentSelection(IEvaluationContext context) {
        // Sources are tried from most to least specific: the editor input behind a context menu,
        // then the context-menu selection, then the general workbench selection; a variable that
        // is null or undefined falls through to the next.
        Object selection = context.getVariable("activeMenuEditorInput");
        if ((selection == null) || (selection == IEvaluationContext.UNDEFINED_VARIABLE)) {
            selection = context.getVariable("activeMenuSelection");
            if ((selection == null) || (selection == IEvaluationContext.UNDEFINED_VARIABLE)) {
                selection = context.getVariable("selection");
            }
        }
        return selection;
    }
}
