/*
 * Describes the section on the attributes tab. It appears only when the selection resolves to an
 * element, and it hands out one shared all-properties section.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.ui.views.properties.tabbed.AbstractSectionDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;

public class S40AllPropertySectionDescriptor extends
		AbstractSectionDescriptor {

	public static final String ID = "AllPropertySectionDescriptor";

	private ISection section;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public ISection getSectionClass() {
		// The section is built on first request and reused afterwards, so each descriptor owns a
		// single section.
		if (section == null) {
			section = new S40AllPropertySection();
		}

		return section;
	}

	@Override
	public IFilter getFilter() {
		// The section shows for designer selections that stand for an element.
		return new IFilter() {
			public boolean select(Object toTest) {
				return DesignerPropertyTool.getElementNode(toTest) != null;
			}
		};
	}

	@Override
	public String getTargetTab() {
		return S40AttributesTabDescriptor.TAB_ID;
	}
}
