/*
 * Lays a figure out as if hidden: its preferred size is 0 by 0 whatever the hints, and layout
 * gives every direct child an empty rectangle at the origin.
 */
package com.nokia.wt.designer.css2.layout;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSLayout;

/**
 * Layout for "display: none": the figure takes no room and its children get empty bounds.
 */
public class S40CSSVoidLayout extends CSSLayout {

    public S40CSSVoidLayout(CSSFigure figure) {
        super(figure);
    }

    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        // Both hints are ignored, so even a container offered a width reserves no room.
        return new Dimension(0, 0);
    }

    public void layout(IFigure container) {
        List children = container.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((IFigure) children.get(i)).setBounds(new Rectangle(0, 0, 0, 0));
        }
    }
}
