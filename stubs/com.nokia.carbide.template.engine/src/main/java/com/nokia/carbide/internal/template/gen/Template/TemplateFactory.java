/*
 * Stand-in for the EMF-generated TemplateFactory of the maker's template engine.
 */
package com.nokia.carbide.internal.template.gen.Template;

import com.nokia.carbide.internal.template.gen.Template.impl.TemplateFactoryImpl;

public interface TemplateFactory {

	TemplateFactory eINSTANCE = new TemplateFactoryImpl();

	TemplateType createTemplateType();

	ProcessType createProcessType();

	ParameterType createParameterType();
}
