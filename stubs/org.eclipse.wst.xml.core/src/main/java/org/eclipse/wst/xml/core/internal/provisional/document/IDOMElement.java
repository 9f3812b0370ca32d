// Stand-in for WTP XML's IDOMElement: an element of a model.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Element;

public interface IDOMElement extends IDOMNode, Element {

	/** The offset just after the start tag. */
	int getStartEndOffset();
}
