/*
 * Registry that maps a sample project to the project type that can handle it. At construction it
 * reads every projectType element contributed to this plugin's extension point and wraps each one
 * in a descriptor. Lookups ask the descriptors in that order and take the first whose delegate
 * claims the project. With no match, the image falls back to the workbench project icon and the
 * support falls back to a do-nothing delegate.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.IProjectTypesRegistry;
import com.nokia.wrt.samples.model.IRuntimeProjectSupport;
import com.nokia.wrt.samples.model.ISampleProject;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class ProjectTypesRegistryImpl implements IProjectTypesRegistry {

    /**
     * Fallback delegate, used when no type matches or a delegate fails to load. It claims nothing,
     * ignores run and openEditors, and rejects project creation with an error status.
     */
    static final IRuntimeProjectSupport NULL_DELEGATE = new IRuntimeProjectSupport() {

        @Override
        public boolean supports(ISampleProject project) {
            return false;
        }

        @Override
        public void run(ISampleProject project, IProgressMonitor monitor) {

        }

        @Override
        public IProject createWorkspaceProject(ISampleProject external,
                String projectName, URI locationURI, IProgressMonitor monitor)
                throws CoreException {
            throw new CoreException(new Status(IStatus.ERROR,
                    SamplesPlugin.PLUGIN_ID, "Not supported"));
        }

        @Override
        public void openEditors(ISampleProject project,
                IProject workspaceProject, IWorkbenchPage page) {

        }
    };

    /**
     * Built once in the field initializer; extensions contributed later are not seen by this
     * instance.
     */
    private final ProjectSupportDescriptor[] descriptors = walkExtensions();

    private ProjectSupportDescriptor[] walkExtensions() {
        Collection<ProjectSupportDescriptor> descriptors =
            new LinkedList<ProjectSupportDescriptor>();
        IExtensionRegistry extensionRegistry =
            Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements =
            extensionRegistry.getConfigurationElementsFor(SamplesPlugin.PLUGIN_ID,
                                                          "projectType");
        for (IConfigurationElement element : configurationElements) {
            // Elements with other names in the same extension are skipped.
            if ("projectType".equals(element.getName())) {
                descriptors.add(new ProjectSupportDescriptor(element));
            }
        }
        return descriptors.toArray(new ProjectSupportDescriptor[descriptors
                .size()]);
    }

    @Override
    public Image getProjectImage(ISampleProject project) {
        ProjectSupportDescriptor descriptor = getProjectSupport(project);
        if (descriptor != null) {
            return descriptor.getImage();
        } else {
            return PlatformUI.getWorkbench().getSharedImages()
                    .getImage("IMG_OBJ_PROJECT");
        }
    }

    private ProjectSupportDescriptor getProjectSupport(ISampleProject project) {
        // Each check creates that descriptor's delegate if needed, so one lookup can load several
        // contributed classes before it finds a match.
        for (ProjectSupportDescriptor descriptor : descriptors) {
            if (descriptor.supports(project)) {
                return descriptor;
            }
        }
        return null;
    }

    @Override
    public IRuntimeProjectSupport getProjectTypeSupport(ISampleProject project) {
        ProjectSupportDescriptor descriptor = getProjectSupport(project);
        // Never returns null, so callers can invoke run without a check.
        return descriptor != null ? descriptor.getDelegate() : NULL_DELEGATE;
    }

}
