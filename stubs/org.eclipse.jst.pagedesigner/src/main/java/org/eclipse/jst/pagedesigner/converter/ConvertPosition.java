// Stand-in for ConvertPosition of JSF Tools' Web Page Editor: where a child's figure goes (parent node, index).
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Node;

public class ConvertPosition {
    private final Node parent;
    private final int index;

    public ConvertPosition(Node parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    public Node getParentNode() {
        return parent;
    }

    public int getIndex() {
        return index;
    }
}
