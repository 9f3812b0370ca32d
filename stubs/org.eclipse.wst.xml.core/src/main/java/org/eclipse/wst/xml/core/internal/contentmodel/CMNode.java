// Stand-in for WTP XML's content-model CMNode: a declaration in a grammar (element or attribute).
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMNode {

	String getNodeName();
}
