// Stand-in for FlowBox of JSF Tools' Web Page Editor: one box (fragment) a figure occupies.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.geometry.Rectangle;

public class FlowBox {
    private final Rectangle r;

    public FlowBox(Rectangle r) {
        this.r = r.getCopy();
    }

    public int getX() {
        return r.x;
    }

    public int getY() {
        return r.y;
    }

    public int getWidth() {
        return r.width;
    }

    public int getHeight() {
        return r.height;
    }
}
