// Stand-in for DOMRefPosition of JSF Tools' Web Page Editor: the position before or after a node.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;

public class DOMRefPosition implements IDOMPosition {
    private final Node ref;
    private final boolean after;

    public DOMRefPosition(Node ref, boolean after) {
        this.ref = ref;
        this.after = after;
    }

    public Node getReferenceNode() {
        return ref;
    }

    public Node getContainerNode() {
        return ref.getParentNode();
    }

    public Node getNextSiblingNode() {
        return after ? ref.getNextSibling() : ref;
    }

    public int getOffset() {
        int i = after ? 1 : 0;
        for (Node n = ref.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            i++;
        }
        return i;
    }
}
