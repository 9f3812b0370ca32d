// Stand-in for DumTagConverter of JSF Tools' Web Page Editor: the result is a detached copy of the host
// (same tag and attributes, sharing the host's computed style); the host's children that shouldIgnore
// keeps are drawn in the copy, in order.
package org.eclipse.jst.pagedesigner.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DumTagConverter implements ITagConverter {
    private final Element host;
    private Element result;
    private final List<Node> children = new ArrayList<Node>();
    private boolean needBorder;

    public DumTagConverter(Element host) {
        this.host = host;
    }

    /** Whether the element wants a decorating border (kept for converters that draw one). */
    public void setNeedBorderDecorator(boolean b) {
        needBorder = b;
    }

    public boolean isNeedBorderDecorator() {
        return needBorder;
    }

    /** Comments, processing instructions and the like are not drawn. */
    protected boolean shouldIgnore(Node node) {
        short t = node.getNodeType();
        return t != Node.ELEMENT_NODE && t != Node.TEXT_NODE && t != Node.CDATA_SECTION_NODE;
    }

    public void convertRefresh(Object context) {
        result = host.getOwnerDocument().createElement(host.getNodeName());
        NamedNodeMap attrs = host.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            result.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        if (host instanceof INodeNotifier && result instanceof INodeNotifier) {
            Object style = ((INodeNotifier) host).getAdapterFor(ICSSStyle.class);
            if (style instanceof INodeAdapter) {
                ((INodeNotifier) result).addAdapter((INodeAdapter) style);
            }
        }
        children.clear();
        for (Node n = host.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!shouldIgnore(n)) {
                children.add(n);
            }
        }
    }

    public Element getHostElement() {
        return host;
    }

    public Element getResultElement() {
        return result;
    }

    public List getChildModeList() {
        return children;
    }

    public List getNonVisualChildren() {
        return Collections.EMPTY_LIST;
    }

    public ConvertPosition getChildVisualPosition(Node child) {
        int i = children.indexOf(child);
        return i < 0 ? null : new ConvertPosition(result, i);
    }

    public boolean isVisualByHTML() {
        return true;
    }

    public boolean isWidget() {
        return false;
    }

    public Image getVisualImage() {
        return null;
    }

    public void dispose() {
        children.clear();
    }
}
