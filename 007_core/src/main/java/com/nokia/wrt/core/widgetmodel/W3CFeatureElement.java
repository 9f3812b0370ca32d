package com.nokia.wrt.core.widgetmodel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A &lt;feature name="..."&gt; element of config.xml.
 */
public class W3CFeatureElement {

	private final Element element;

	public W3CFeatureElement(Element element) {
		this.element = element;
	}

	/**
	 * @return the feature IRI, or null when the name attribute is absent
	 */
	public String getName() {
		Attr name = element.getAttributeNode("name"); //$NON-NLS-1$
		return name == null ? null : name.getValue();
	}

	/**
	 * @return the name attribute, or the element when it has none (for marker positions)
	 */
	public Node getNameNode() {
		Attr name = element.getAttributeNode("name"); //$NON-NLS-1$
		return name == null ? element : name;
	}
}
