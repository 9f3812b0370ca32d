// Stand-in for WTP XML's CDATA section: a Xerces CDATA section with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Node;

public class CDATASectionImpl extends org.apache.xerces.dom.CDATASectionImpl implements SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	CDATASectionImpl(DocumentImpl owner, String data) {
		super(owner, data);
	}

	public NodeInfo info() {
		return info;
	}

	@Override
	public Node cloneNode(boolean deep) {
		CDATASectionImpl clone = (CDATASectionImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
