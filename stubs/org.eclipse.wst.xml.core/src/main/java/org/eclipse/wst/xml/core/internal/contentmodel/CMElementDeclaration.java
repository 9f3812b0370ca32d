// Stand-in for WTP XML's content-model CMElementDeclaration: the grammar's declaration of an element.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMElementDeclaration extends CMNode {

	/** The attributes the element may have. */
	CMNamedNodeMap getAttributes();
}
