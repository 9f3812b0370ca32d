package com.nokia.wrt.core.project;

import org.eclipse.core.resources.IProject;

/**
 * Validates projects of one project type (attribute validator).
 */
public interface IValidator {

	/**
	 * @return true when the project has no error
	 */
	boolean validate(IProject project);
}
