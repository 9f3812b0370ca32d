/*
 * Enables a command when the active editor's project, or else each selected resource's project, is
 * open and has the right natures. Each computed result is mirrored into
 * GroupCommandSourceProvider's shared state.
 */
package com.nokia.wrt.testers;

import com.nokia.wrt.util.UIUtil;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ValidateCommandTester extends PropertyTester {

    @Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    	boolean enable = false;
    	/*search active editor*/
    	IProject projectFromEditor = UIUtil.getProjectFromEditorInput();
    	// An editor project takes precedence and the selection is ignored.
    	if(projectFromEditor != null){
    		enable = hasValidNature(projectFromEditor);
    		GroupCommandSourceProvider.updateCmdState(enable);
    		return enable;
    	}
    	
        // check if the selection is a wrt project or not
        if (receiver instanceof IStructuredSelection) {
            // check all selected (multiple selection) resources
            final Iterator<?> iter = ((IStructuredSelection) receiver).iterator();
            
            enable = iter.hasNext();
            // An empty selection returns false and leaves the group state unchanged.
            if(!enable) {
            	return enable;
            }
            while (iter.hasNext() && enable){
                final Object obj = iter.next();
                
                if (obj instanceof IResource) {
                    final IProject project = ((IResource) obj).getProject();

                    // Each resource's project is checked and the loop stops at the first failure;
                    // files from two projects need both to pass.
                    enable = hasValidNature(project);
                } else {
                    enable = false;
                    break;
                }
            }
        }
        // A receiver that is not a structured selection arrives here as false and disables the
        // group state.
        GroupCommandSourceProvider.updateCmdState(enable);
        return enable;

    }

    private boolean hasValidNature(IProject project){
    	boolean valid = false;
    	try {
    		// Requires the first nature ID and the absence of the two others, one condition fewer
    		// than the nature check in the cloud preview testers.
    		if (project.isOpen() && 
    			project.hasNature("com.nokia.wrt.WrtProjectNature") &&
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
