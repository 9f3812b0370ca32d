// Stand-in for CSSNodeImpl of WTP's CSS model: base of the parsed nodes, holding their source offsets.
package org.eclipse.wst.css.core.internal.document;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSDocument;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSNode;

public abstract class CSSNodeImpl implements ICSSNode {
    int start;
    int end;
    ICSSDocument owner;

    CSSNodeImpl(ICSSDocument owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }

    public ICSSDocument getOwnerDocument() {
        return owner;
    }

    public int getStartOffset() {
        return start;
    }

    public int getEndOffset() {
        return end;
    }

    /** The text [s, e) of the source became delta longer or shorter. */
    void shift(int s, int e, int delta) {
        if (start >= e && start > s) {
            start += delta;
        }
        if (end >= e) {
            end += delta;
        }
    }
}
