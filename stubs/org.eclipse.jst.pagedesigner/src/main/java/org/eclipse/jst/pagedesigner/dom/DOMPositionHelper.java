// Stand-in for DOMPositionHelper of JSF Tools' Web Page Editor: turns positions into positions next to nodes.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class DOMPositionHelper {
    private DOMPositionHelper() {
    }

    /** A position inside a text node splits it; the result is before or after a text node. */
    public static IDOMPosition splitText(IDOMPosition position) {
        if (position == null || !(position.getContainerNode() instanceof Text)) {
            return position;
        }
        Text text = (Text) position.getContainerNode();
        int offset = position.getOffset();
        if (offset <= 0) {
            return new DOMRefPosition(text, false);
        }
        if (offset >= text.getLength()) {
            return new DOMRefPosition(text, true);
        }
        return new DOMRefPosition(text.splitText(offset), false);
    }

    /** The same position, given by a neighbouring node where there is one. */
    public static IDOMPosition toDOMRefPosition(IDOMPosition position) {
        if (position == null || position instanceof DOMRefPosition) {
            return position;
        }
        Node next = position.getNextSiblingNode();
        if (next != null) {
            return new DOMRefPosition(next, false);
        }
        Node last = position.getContainerNode().getLastChild();
        return last != null && position.getContainerNode().getNodeType() != Node.TEXT_NODE ? new DOMRefPosition(last, true) : position;
    }
}
