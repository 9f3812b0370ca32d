package com.nokia.wrt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature com.nokia.wrt.WrtProjectNature of web app projects. The project creation delegate sets
 * the builders, so the nature adds none.
 */
public class WrtProjectNature implements IProjectNature {

    private IProject project;

    public void configure() {
    }

    public void deconfigure() {
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }
}
