/*
 * Stand-in for the EMF-generated ProcessType of the maker's template engine: one <process> of a
 * template, naming the process class, the bundle that loads it and its parameters.
 */
package com.nokia.carbide.internal.template.gen.Template;

import org.eclipse.emf.common.util.EList;

public interface ProcessType {

	String getClass_();

	void setClass(String value);

	String getBundle();

	void setBundle(String value);

	EList<ParameterType> getParameter();
}
