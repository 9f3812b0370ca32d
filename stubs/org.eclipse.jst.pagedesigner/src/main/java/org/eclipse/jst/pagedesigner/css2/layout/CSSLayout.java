// Stand-in for CSSLayout of JSF Tools' Web Page Editor: the layout of a CSS figure's children.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.AbstractLayout;

public abstract class CSSLayout extends AbstractLayout {
    protected final CSSFigure _figure;

    public CSSLayout(CSSFigure figure) {
        _figure = figure;
    }

    /** Whether the figure flows in its parent's lines (inline boxes) instead of taking lines of its own. */
    public boolean isInline() {
        return false;
    }
}
