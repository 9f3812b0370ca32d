/*
 * Decides whether a command is enabled. It returns true when the active editor's project, or else
 * every selected resource's project, is open and has the required natures. It reports nothing to a
 * source provider.
 */
package com.nokia.wrt.testers;

import com.nokia.wrt.util.UIUtil;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CloudPreviewCommandTester extends PropertyTester {

    @Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    	boolean enable = false;
    	/*search active editor*/
   		IProject projectFromEditor = UIUtil.getProjectFromEditorInput();
    	// An editor project takes precedence, and the receiver is not examined in that case.
    	if(projectFromEditor != null){
    		return hasValidNature(projectFromEditor);
    	}

        // check if the selection is a wrt project or not
        if (receiver instanceof IStructuredSelection) {
            // check all selected (multiple selection) resources
            final Iterator<?> iter = ((IStructuredSelection) receiver).iterator();
            
            // An empty selection, or a receiver that is not a structured selection, yields false.
            enable = iter.hasNext();
            
            while (iter.hasNext() && enable){
                final Object obj = iter.next();
                
                if (obj instanceof IResource) {
                    final IProject project = ((IResource) obj).getProject();

                    // Each resource is checked and the loop ends at the first failing project; a
                    // file in a valid project followed by one in a project lacking a nature
                    // returns false.
                    enable = hasValidNature(project);
                } else {
                	enable = false;
                    break;
                }
            }
        }
        return enable;

    }
    
    private boolean hasValidNature(IProject project){
    	boolean valid = false;
    	try {
    		// The first two nature IDs must be present and the last two absent; a CoreException is
    		// printed and counts as not valid.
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
