// Stand-in for IDOMPosition of JSF Tools' Web Page Editor: a caret position in the DOM.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;

public interface IDOMPosition {
    Node getContainerNode();

    /** The node after the position (null at the end of the container). */
    Node getNextSiblingNode();

    /** Child index, or character offset when the container is a text node. */
    int getOffset();
}
