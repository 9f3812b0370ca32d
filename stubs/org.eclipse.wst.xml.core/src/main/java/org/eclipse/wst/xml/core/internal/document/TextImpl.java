// Stand-in for WTP XML's text node: a Xerces text node with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Node;

public class TextImpl extends org.apache.xerces.dom.TextImpl implements SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	TextImpl(DocumentImpl owner, String data) {
		super(owner, data);
	}

	public NodeInfo info() {
		return info;
	}

	@Override
	public Node cloneNode(boolean deep) {
		TextImpl clone = (TextImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
