// Stand-in for WTP XML's content-model CMNamedNodeMap: declarations by name.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMNamedNodeMap {

	/** The declaration of that name, or null. */
	CMNode getNamedItem(String name);
}
