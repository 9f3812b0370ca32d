/*
 * Stand-in for the EMF-generated ParameterType implementation of the maker's template engine.
 * The feature map needs an owner whose class has a wildcard attribute feature, so a one-class
 * package is built here in code.
 */
package com.nokia.carbide.internal.template.gen.Template.impl;

import com.nokia.carbide.internal.template.gen.Template.ParameterType;

import java.util.Collections;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.util.FeatureMap;

public class ParameterTypeImpl extends MinimalEObjectImpl.Container implements ParameterType {

	private static final EClass PARAMETER_TYPE;
	private static final EAttribute ANY_ATTRIBUTE;

	static {
		EcoreFactory f = EcoreFactory.eINSTANCE;
		// This package only owns the class and is never put in the EPackage registry, unlike a
		// generated package, which registers its namespace URI.
		EPackage pkg = f.createEPackage();
		pkg.setName("Template"); //$NON-NLS-1$
		pkg.setNsPrefix("template"); //$NON-NLS-1$
		pkg.setNsURI("http://www.nokia.com/carbide/template"); //$NON-NLS-1$
		PARAMETER_TYPE = f.createEClass();
		PARAMETER_TYPE.setName("ParameterType"); //$NON-NLS-1$
		ANY_ATTRIBUTE = f.createEAttribute();
		ANY_ATTRIBUTE.setName("anyAttribute"); //$NON-NLS-1$
		ANY_ATTRIBUTE.setEType(EcorePackage.Literals.EFEATURE_MAP_ENTRY);
		ANY_ATTRIBUTE.setUpperBound(-1);
		ExtendedMetaData.INSTANCE.setName(ANY_ATTRIBUTE, ":1"); //$NON-NLS-1$
		ExtendedMetaData.INSTANCE.setFeatureKind(ANY_ATTRIBUTE, ExtendedMetaData.ATTRIBUTE_WILDCARD_FEATURE);
		ExtendedMetaData.INSTANCE.setWildcards(ANY_ATTRIBUTE, Collections.singletonList("##any")); //$NON-NLS-1$
		PARAMETER_TYPE.getEStructuralFeatures().add(ANY_ATTRIBUTE);
		pkg.getEClassifiers().add(PARAMETER_TYPE);
	}

	private String name;
	private FeatureMap anyAttribute;

	@Override
	protected EClass eStaticClass() {
		return PARAMETER_TYPE;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		// This is a plain assignment with no notification, unlike an EMF-generated setter, which
		// notifies adapters.
		name = value;
	}

	public FeatureMap getAnyAttribute() {
		if (anyAttribute == null) {
			anyAttribute = new BasicFeatureMap(this, PARAMETER_TYPE.getFeatureID(ANY_ATTRIBUTE));
		}
		return anyAttribute;
	}
}
