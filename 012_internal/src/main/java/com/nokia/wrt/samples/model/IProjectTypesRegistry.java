package com.nokia.wrt.samples.model;

import org.eclipse.swt.graphics.Image;

/**
 * Finds the project type contribution that handles a sample project.
 */
public interface IProjectTypesRegistry {

    Image getProjectImage(ISampleProject project);

    /**
     * Never null: a sample no type claims gets a delegate that does nothing.
     */
    IRuntimeProjectSupport getProjectTypeSupport(ISampleProject project);
}
