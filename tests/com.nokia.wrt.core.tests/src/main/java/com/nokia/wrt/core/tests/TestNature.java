/*
 * Project nature with empty configure and deconfigure; it only keeps the project the platform
 * hands it through setProject.
 */
package com.nokia.wrt.core.tests;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** Nature of the test project type; configures nothing. */
public class TestNature implements IProjectNature {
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
