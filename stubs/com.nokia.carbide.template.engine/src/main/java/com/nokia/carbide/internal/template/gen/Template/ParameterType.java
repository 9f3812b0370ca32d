/*
 * Stand-in for the EMF-generated ParameterType of the maker's template engine: one <parameter>
 * of a process, with its name and any further attributes in a feature map.
 */
package com.nokia.carbide.internal.template.gen.Template;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface ParameterType extends EObject {

	String getName();

	void setName(String value);

	/**
	 * Entries are (attribute feature, value); the feature's name is the attribute name.
	 */
	FeatureMap getAnyAttribute();
}
