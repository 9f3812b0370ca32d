/*
 * Stand-in for the EMF-generated factory implementation of the maker's template engine.
 */
package com.nokia.carbide.internal.template.gen.Template.impl;

import com.nokia.carbide.internal.template.gen.Template.ParameterType;
import com.nokia.carbide.internal.template.gen.Template.ProcessType;
import com.nokia.carbide.internal.template.gen.Template.TemplateFactory;
import com.nokia.carbide.internal.template.gen.Template.TemplateType;

/**
 * Unlike an EMF factory, this extends no EFactory, so there is no create(EClass) and no package.
 */
public class TemplateFactoryImpl implements TemplateFactory {

	public TemplateType createTemplateType() {
		return new TemplateTypeImpl();
	}

	public ProcessType createProcessType() {
		return new ProcessTypeImpl();
	}

	public ParameterType createParameterType() {
		return new ParameterTypeImpl();
	}
}
