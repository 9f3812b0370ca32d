/*
 * Resolves a selected object to its DOM element and wraps that element's property source in an S40
 * attribute source. Objects with no element yield null.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.w3c.dom.Element;

public class S40AttributePropertySourceProvider implements
		IPropertySourceProvider {
	public IPropertySource getPropertySource(Object object) {
		Element model = null;
		IPropertySource propertySource = null;

		if ((model = DesignerPropertyTool.getElementNode(object)) != null) {
			// A property source already adapted onto the node is preferred; otherwise a plain XML
			// source is built over the same node.
			propertySource = (IPropertySource) ((INodeNotifier) model)
					.getAdapterFor(IPropertySource.class);
			if (propertySource == null) {
				propertySource = new XMLPropertySource((INodeNotifier) model);
			}
		}

		// The source is non-null only when an element was found, so the wrapper always gets a
		// non-null model.
		if (propertySource != null) {
			return new S40AttributePropertySource(model, propertySource);
		} else {
			return propertySource;
		}
	}
}
