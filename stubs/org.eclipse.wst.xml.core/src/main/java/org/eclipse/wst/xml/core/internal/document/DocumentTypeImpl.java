// Stand-in for WTP XML's document type declaration: a Xerces document type declaration with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Node;

public class DocumentTypeImpl extends org.apache.xerces.dom.DocumentTypeImpl implements SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	DocumentTypeImpl(DocumentImpl owner, String name, String publicId, String systemId) {
		super(owner, name, publicId, systemId);
	}

	public NodeInfo info() {
		return info;
	}

	@Override
	public Node cloneNode(boolean deep) {
		DocumentTypeImpl clone = (DocumentTypeImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
