/*
 * Shows all attributes of the selected element, reading them through the S40 attribute source
 * provider.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jst.pagedesigner.properties.AllPropertySection;

public class S40AllPropertySection extends AllPropertySection {

	public S40AllPropertySection() {
		setPropertySourceProvider(new S40AttributePropertySourceProvider());
	}
}
