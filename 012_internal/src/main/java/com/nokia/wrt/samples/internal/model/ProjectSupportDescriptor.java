/*
 * Wraps one projectType configuration element and forwards support queries, launches and project
 * creation to the class it names. The delegate is created on first need and then kept. If creation
 * fails, the error is logged and the registry's no-op delegate takes its place, so the descriptor
 * reports no support from then on and is not retried.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.IRuntimeProjectSupport;
import com.nokia.wrt.samples.model.ISampleProject;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public final class ProjectSupportDescriptor {

    private final IConfigurationElement element;
    private IRuntimeProjectSupport delegate = null;
    private Image image;

    public ProjectSupportDescriptor(IConfigurationElement element) {
        this.element = element;
    }

    public boolean supports(ISampleProject project) {
        // Calling this creates the delegate if it does not exist yet.
        return getDelegate().supports(project);
    }

    public IRuntimeProjectSupport getDelegate() {
        if (delegate == null) {
            try {
                delegate = (IRuntimeProjectSupport) element
                        .createExecutableExtension("class");
            } catch (CoreException e) {
                SamplesPlugin.log("Can't instantiate delegate "
                        + element.getAttribute("class") + " from plugin "
                        + element.getContributor().getName(), e);
                delegate = ProjectTypesRegistryImpl.NULL_DELEGATE;
            }
        }
        return delegate;
    }

    /**
     * The descriptor is put into the plugin's image registry under this object's toString key, and
     * the registry's image is cached in the field.
     */
    public Image getImage() {
        if (image == null) {
            // The icon path comes from the element's icon attribute and is resolved in the
            // contributing bundle.
            ImageDescriptor imageDescriptor = SamplesPlugin
                    .imageDescriptorFromPlugin(
                                               element.getContributor()
                                                       .getName(),
                                               element.getAttribute("icon"));
            SamplesPlugin.getDefault().getImageRegistry()
                    .put(toString(), imageDescriptor);
            image = SamplesPlugin.getDefault().getImageRegistry().get(
                    toString());
        }
        return image;
    }

    public void run(ISampleProject project, IProgressMonitor monitor)
            throws CoreException {
        getDelegate().run(project, monitor);
    }

    public IProject createWorkspaceProject(ISampleProject project,
            String projectName, URI locationURI, IProgressMonitor monitor)
            throws CoreException {
        return getDelegate().createWorkspaceProject(project, projectName,
                locationURI, monitor);
    }
}
