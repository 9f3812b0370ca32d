package com.nokia.wrt.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates and configures projects of one project type (attribute projectCreationDelegate of
 * com.nokia.wrt.core.projectType).
 */
public interface IProjectCreationDelegate {

	/**
	 * @param name project name
	 * @param location folder of the project, or null for the default location in the workspace
	 */
	IProject createProject(String name, String location) throws CoreException;

	/**
	 * Adds the type's natures, builders and settings to an open project.
	 */
	void configure(IProject project) throws CoreException;
}
