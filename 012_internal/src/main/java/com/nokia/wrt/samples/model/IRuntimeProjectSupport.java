package com.nokia.wrt.samples.model;

import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Runtime-specific handling of sample projects, contributed through the
 * com.nokia.wrt.samples.projectType extension point.
 */
public interface IRuntimeProjectSupport {

    boolean supports(ISampleProject project);

    /**
     * Previews the sample locally.
     */
    void run(ISampleProject project, IProgressMonitor monitor) throws CoreException;

    /**
     * Creates a workspace project named projectName at locationURI (null for the default
     * location) from the sample.
     */
    IProject createWorkspaceProject(ISampleProject project, String projectName, URI locationURI,
            IProgressMonitor monitor) throws CoreException;

    void openEditors(ISampleProject project, IProject workspaceProject, IWorkbenchPage page);
}
