// Stand-in for WTP XML's attribute node: a Xerces attribute with the range of its source and name.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps attribute offsets relative to the owner element's start, so they follow the element; a
 * clone gets new, zeroed range information.
 */
public class AttrImpl extends org.apache.xerces.dom.AttrImpl implements IDOMAttr, SourceNode {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	AttrImpl(DocumentImpl owner, String name) {
		super(owner, name);
	}

	public NodeInfo info() {
		return info;
	}

	public boolean isGlobalAttr() {
		return getName().indexOf(':') < 0;
	}

	private int elementStart() {
		Element owner = getOwnerElement();
		return owner instanceof ElementImpl ? ((ElementImpl) owner).info.start : 0;
	}

	@Override
	public int getStartOffset() {
		return elementStart() + info.relStart;
	}

	@Override
	public int getEndOffset() {
		return elementStart() + info.relEnd;
	}

	public int getNameRegionStartOffset() {
		return getStartOffset();
	}

	public int getNameRegionEndOffset() {
		return elementStart() + info.relNameEnd;
	}

	@Override
	public Node cloneNode(boolean deep) {
		AttrImpl clone = (AttrImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
