/*
 * Defines the style tab, labelled Style and grouped under the attributes category. It holds a
 * single style section descriptor, added at construction.
 */
package com.nokia.wt.designer.properties;

import java.util.List;
import java.util.Vector;

import org.eclipse.ui.views.properties.tabbed.AbstractTabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISectionDescriptor;

public class StyleTabDescriptor extends AbstractTabDescriptor {

	public static final String TAB_ID = "wt.designer.tabbed.properties.styles";

	private Vector<ISectionDescriptor> descriptors = new Vector<ISectionDescriptor>(1);

	public StyleTabDescriptor() {
		descriptors.add(new StyleSectionDescriptor());
	}

	@Override
	public List getSectionDescriptors() {
		// Returns the live vector rather than a copy, so a caller that modifies it changes this
		// tab's sections.
		return descriptors;
	}

	public String getCategory() {
		return "attributes";
	}

	public String getId() {
		return TAB_ID;
	}

	public String getLabel() {
		return "Style";
	}
}
