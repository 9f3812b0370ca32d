/*
 * Stand-in for the EMF-generated TemplateType of the maker's template engine: the content of
 * a template file, i.e. its processes in the order they run.
 */
package com.nokia.carbide.internal.template.gen.Template;

import org.eclipse.emf.common.util.EList;

public interface TemplateType {

	EList<ProcessType> getProcess();

	/**
	 * The name the wizard shows for the template (attribute label of &lt;template&gt;).
	 */
	String getLabel();

	void setLabel(String value);

	/**
	 * Attribute description of &lt;template&gt;.
	 */
	String getDescription();

	void setDescription(String value);
}
