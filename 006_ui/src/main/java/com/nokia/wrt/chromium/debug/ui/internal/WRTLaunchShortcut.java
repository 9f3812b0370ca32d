/*
 * Both public launch methods reduce an explorer selection or an editor to its project and pass it
 * to the private launch. That method gets the project's configuration from
 * findOrCreateConfiguration and starts it in the given mode. A failure to find, create or launch
 * is logged, not shown to the user.
 */
package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Run As / Debug As for a web app project: launches the project's WRT launch configuration,
 * made on first use with the project attribute set.
 */
public class WRTLaunchShortcut implements ILaunchShortcut
{
    @Override
    public void launch(ISelection selection, String mode)
    {
        // Only the first selected element counts; a non-structured selection, or an element that
        // does not adapt to a resource, launches nothing.
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IAdaptable) {
                IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
                if (resource != null) {
                    launch(resource.getProject(), mode);
                }
            }
        }
    }

    @Override
    public void launch(IEditorPart editor, String mode)
    {
        // An editor whose input does not adapt to a workspace file launches nothing.
        IFile file = editor.getEditorInput().getAdapter(IFile.class);
        if (file != null) {
            launch(file.getProject(), mode);
        }
    }

    private void launch(IProject project, String mode)
    {
        try {
            DebugUITools.launch(findOrCreateConfiguration(project), mode);
        } catch (CoreException e) {
            WRTDebugUIPlugin.log(e);
        }
    }

    /**
     * The first WRT launch configuration of the project, or a new one named after it.
     */
    static ILaunchConfiguration findOrCreateConfiguration(IProject project) throws CoreException
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType type = manager.getLaunchConfigurationType(LaunchUtils.LAUNCH_CONFIG_ID);
        // Matching goes through LaunchUtils.getProject, so configurations for other projects are
        // skipped, and with several for this project the first one listed wins.
        for (ILaunchConfiguration config : manager.getLaunchConfigurations(type)) {
            if (project.equals(LaunchUtils.getProject(config))) {
                return config;
            }
        }
        // A null container keeps the configuration in the workspace rather than in a project file,
        // and the generated name is made unique among existing configurations.
        ILaunchConfigurationWorkingCopy copy = type.newInstance(null,
            manager.generateLaunchConfigurationName(project.getName()));
        copy.setAttribute(LaunchUtils.PROJECT_ATTR, project.getName());
        // Maps the configuration to the project resource, so it can be looked up by that resource.
        copy.setMappedResources(new IResource[] { project });
        // doSave returns the stored configuration, so a later call finds it in the loop above
        // instead of making another.
        return copy.doSave();
    }
}
