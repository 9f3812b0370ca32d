/*
 * Stand-in for the EMF-generated ProcessType implementation of the maker's template engine.
 */
package com.nokia.carbide.internal.template.gen.Template.impl;

import com.nokia.carbide.internal.template.gen.Template.ParameterType;
import com.nokia.carbide.internal.template.gen.Template.ProcessType;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * This is no EObject, unlike EMF-generated model classes, so a process has no eClass, container or
 * adapters.
 */
public class ProcessTypeImpl implements ProcessType {

	private String class_;
	private String bundle;
	private final EList<ParameterType> parameter = new BasicEList<ParameterType>();

	public String getClass_() {
		return class_;
	}

	public void setClass(String value) {
		class_ = value;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String value) {
		bundle = value;
	}

	public EList<ParameterType> getParameter() {
		return parameter;
	}
}
