// Stand-in for WTP XML's comment node: a Xerces comment node with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Node;

public class CommentImpl extends org.apache.xerces.dom.CommentImpl implements SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	CommentImpl(DocumentImpl owner, String data) {
		super(owner, data);
	}

	public NodeInfo info() {
		return info;
	}

	@Override
	public Node cloneNode(boolean deep) {
		CommentImpl clone = (CommentImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
