// Stand-in for DOMPosition of JSF Tools' Web Page Editor: a position given by container and offset.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;

public class DOMPosition implements IDOMPosition {
    private final Node container;
    private final int offset;

    public DOMPosition(Node container, int offset) {
        this.container = container;
        this.offset = offset;
    }

    public Node getContainerNode() {
        return container;
    }

    public Node getNextSiblingNode() {
        return container.getNodeType() == Node.TEXT_NODE ? null : container.getChildNodes().item(offset);
    }

    public int getOffset() {
        return offset;
    }
}
