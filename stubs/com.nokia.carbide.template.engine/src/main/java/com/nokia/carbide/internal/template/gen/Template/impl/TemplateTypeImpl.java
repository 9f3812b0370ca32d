/*
 * Stand-in for the EMF-generated TemplateType implementation of the maker's template engine.
 */
package com.nokia.carbide.internal.template.gen.Template.impl;

import com.nokia.carbide.internal.template.gen.Template.ProcessType;
import com.nokia.carbide.internal.template.gen.Template.TemplateType;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class TemplateTypeImpl implements TemplateType {

	/**
	 * This is a plain list, so added processes get no container and send no notifications, unlike
	 * EMF containment lists.
	 */
	private final EList<ProcessType> process = new BasicEList<ProcessType>();
	private String label;
	private String description;

	public EList<ProcessType> getProcess() {
		return process;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}
}
