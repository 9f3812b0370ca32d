/*
 * Decides command enablement with an extra rule: all selected resources must lie in one open
 * project. Every result computed past the empty-selection check is pushed to
 * CommandSourceProvider, so the shared command state follows it. The nature check runs only on the
 * first resource's project, and later resources are only compared to that project.
 */
package com.nokia.wrt.testers;

import com.nokia.wrt.util.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CloudPreviewHandlerTester extends PropertyTester {
	
	/**
	 * Scratch list, cleared on every test call; it holds at most the first selected resource's
	 * project.
	 */
	private final List<IProject> selectedProjects = new ArrayList<IProject>();

    @Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    	boolean enable = false;
    	
    	/*search active editor*/
    	IProject projectFromEditor = UIUtil.getProjectFromEditorInput();
    	if(projectFromEditor != null){
    		enable = hasValidNature(projectFromEditor);
    		CommandSourceProvider.updateCmdState(enable);
    		return enable;
    	}
    	
        // check if the selection is a wrt project or not
        if (receiver instanceof IStructuredSelection) {
        	selectedProjects.clear();
            // check all selected (multiple selection) resources
            final Iterator<?> iter = ((IStructuredSelection) receiver).iterator();
            
            enable = iter.hasNext();
            // An empty selection returns false without updating the command state, so the previous
            // state stays in effect.
            if(!enable) {
            	return enable;
            }
            while (iter.hasNext() && enable){
                final Object obj = iter.next();
                
                if (obj instanceof IResource) { 
                	final IProject project = ((IResource) obj).getProject();
                	// A closed project disables the command at once, before any nature lookup or
                	// comparison.
                	if(!project.isOpen()) {
                		enable = false;
                		break;
                	}
                	// Once the first project is stored, each later resource must belong to that
                	// same project; files from projects A and B give false even if both projects
                	// are valid.
                	if (selectedProjects.size() > 0 && selectedProjects.iterator().hasNext()) {
                		IProject addedproject = selectedProjects.iterator().next();
                		if (!addedproject.equals(project)) {
                			enable = false;
                			break;
                		}                	
                	} else {
                		selectedProjects.add(project);
                		enable = hasValidNature(project);
                	}
                } else {
                	enable = false;
                	break;
                }
            }
        }
        
        // A receiver that is not a structured selection reaches here with false and turns the
        // shared state off.
        CommandSourceProvider.updateCmdState(enable);
        
        return enable;

    }
    
    private boolean hasValidNature(IProject project){
    	boolean valid = false;
    	try {
    		if (project.isOpen() && 
    			project.hasNature("com.nokia.wrt.WrtProjectNature") &&
                project.hasNature("com.nokia.wrt.s40.S40ProjectNature") &&
                !project.hasNature("com.nokia.wrt.WidgetProjectNature") && 
                !project.hasNature("com.aptana.ide.project.nature.web")) {
                valid = true;
            }
        } catch (CoreException e) {
        	e.printStackTrace();
        }
        return valid;
    }
}
