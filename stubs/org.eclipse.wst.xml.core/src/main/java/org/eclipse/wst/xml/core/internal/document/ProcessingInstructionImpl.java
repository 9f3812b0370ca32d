// Stand-in for WTP XML's processing instruction: a Xerces processing instruction with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import org.w3c.dom.Node;

public class ProcessingInstructionImpl extends org.apache.xerces.dom.ProcessingInstructionImpl implements SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	ProcessingInstructionImpl(DocumentImpl owner, String target, String data) {
		super(owner, target, data);
	}

	public NodeInfo info() {
		return info;
	}

	@Override
	public Node cloneNode(boolean deep) {
		ProcessingInstructionImpl clone = (ProcessingInstructionImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
