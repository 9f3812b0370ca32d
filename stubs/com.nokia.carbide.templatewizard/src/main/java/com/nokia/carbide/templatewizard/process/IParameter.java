/*
 * Stand-in for com.nokia.carbide.templatewizard.process.IParameter of the maker's template
 * wizard: one parameter of a process as the process sees it.
 */
package com.nokia.carbide.templatewizard.process;

public interface IParameter {

	String getName();

	/**
	 * @return the attribute's value with $(KEY) replaced by the template values, or null when the
	 *         parameter has no such attribute
	 */
	String getAttributeValue(String name);
}
