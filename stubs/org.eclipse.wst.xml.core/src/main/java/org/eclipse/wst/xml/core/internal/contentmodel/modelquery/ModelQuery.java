// Stand-in for WTP XML's ModelQuery: finds the grammar declarations of a document's nodes.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.w3c.dom.Element;

public interface ModelQuery {

	/** The declaration of the element, or null when the grammar does not know it. */
	CMElementDeclaration getCMElementDeclaration(Element element);
}
