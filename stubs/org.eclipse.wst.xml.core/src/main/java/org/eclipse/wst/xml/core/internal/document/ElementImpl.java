// Stand-in for WTP XML's element node: a Xerces element with its source range and adapters.
package org.eclipse.wst.xml.core.internal.document;

import java.util.Locale;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ElementCSSInlineStyle;

public class ElementImpl extends org.apache.xerces.dom.ElementImpl implements IDOMElement, SourceNode,
		ElementCSSInlineStyle {

	private static final long serialVersionUID = 1L;
	NodeInfo info = new NodeInfo();

	ElementImpl(DocumentImpl owner, String name) {
		super(owner, name);
	}

	public NodeInfo info() {
		return info;
	}

	public int getStartEndOffset() {
		return info.startTagEnd;
	}

	/** The inline style of the adapter registered for ElementCSSInlineStyle, if any. */
	public CSSStyleDeclaration getStyle() {
		INodeAdapter adapter = getAdapterFor(ElementCSSInlineStyle.class);
		return adapter instanceof ElementCSSInlineStyle ? ((ElementCSSInlineStyle) adapter).getStyle() : null;
	}

	/** The tag name without its prefix, also for an element made without a namespace. */
	@Override
	public String getLocalName() {
		return getNodeName().substring(getNodeName().indexOf(':') + 1);
	}

	@Override
	public NodeList getElementsByTagName(String name) {
		boolean html = ((DocumentImpl) getOwnerDocument()).html;
		return super.getElementsByTagName(html ? name.toLowerCase(Locale.ENGLISH) : name);
	}

	@Override
	public Node cloneNode(boolean deep) {
		ElementImpl clone = (ElementImpl) super.cloneNode(deep);
		clone.info = new NodeInfo();
		return clone;
	}
}
