// Stand-in for DOMRange of JSF Tools' Web Page Editor: the DOM between two positions.
package org.eclipse.jst.pagedesigner.dom;

public class DOMRange {
    private final IDOMPosition start;
    private final IDOMPosition end;

    public DOMRange(IDOMPosition start, IDOMPosition end) {
        this.start = start;
        this.end = end;
    }

    public IDOMPosition getStartPosition() {
        return start;
    }

    public IDOMPosition getEndPosition() {
        return end;
    }
}
