/*
 * Opaque base frame with a stack layout, so each child is sized to fill the frame; painting is
 * unchanged from Figure.
 */
package com.nokia.wt.designer.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.StackLayout;

public class InternalFrame extends Figure {
    public InternalFrame() {

        this.setLayoutManager(new StackLayout());
        this.setOpaque(true);
        this.setRequestFocusEnabled(true);
    }

    @Override
    public void paint(Graphics g) {

        super.paint(g);
    }
}
