/*
 * Restores sample data for the projects in a workbench selection. selectionChanged turns the
 * selection into a list of distinct projects, and run later walks that list. For each project, run
 * calls SampleData at once when the data folder is absent or empty. Otherwise it calls SampleData
 * only after the user confirms a question dialog. The list is the only state the two methods
 * share.
 */
package com.nokia.wrt.sampledata;

import com.nokia.wrt.core.sampledata.SampleData;
import com.nokia.wrt.core.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Handles restoring sample data.
 *
 */
public class RestoreSampleDataActionDelegate implements IObjectActionDelegate {
    
    /**
     * Distinct projects from the last structured selection; each such selection replaces the list
     * rather than adding to it.
     */
    private final List<IProject> selectedProjects = new ArrayList<IProject>();


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    @Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
	public void run(IAction action) {
    	
        Iterator<IProject> iter = selectedProjects.iterator();
        IProject project = null;
        while (iter.hasNext()) {
        	project = iter.next();

            // The folder is looked up relative to the project root; one that exists and is not
            // empty needs the user's agreement before SampleData is called.
            final IFolder dataFolder = project.getFolder("data"); //$NON-NLS-1$
            if (!dataFolder.exists() || Util.isDataFolderEmpty(dataFolder)) {
                SampleData.getSampleDataBasedonProjectType(project);
            } else {
            	// openQuestion blocks until the user answers and returns true only for Yes; No or
            	// closing the dialog skips this project and moves on to the next.
            	if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                    Messages.RestoreSampleDataActionDelegate_MsgRestoreData,
                    Messages.RestoreSampleDataActionDelegate_ErrSampleDataNotExist)) {
            		SampleData.getSampleDataBasedonProjectType(project);
            	}
            }
        }
        

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
	public void selectionChanged(IAction action, ISelection selection) {
        
        // Any other selection type leaves the previous list in place, so run still sees the
        // earlier projects.
        if (selection instanceof IStructuredSelection) {
    		this.selectedProjects.clear();
            Iterator<?> iter = ((IStructuredSelection) selection).iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof IResource) {
                    IProject project = ((IResource) obj).getProject();
                	// Several resources in one project add it only once; two files and a folder of
                	// project A give a one-element list.
                	if (!this.selectedProjects.contains(project)) {
                		this.selectedProjects.add(project);
                    }
                }
            }
        }
    }

}
