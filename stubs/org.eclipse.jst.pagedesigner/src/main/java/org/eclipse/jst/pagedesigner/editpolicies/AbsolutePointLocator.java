// Stand-in for AbsolutePointLocator of JSF Tools' Web Page Editor: puts a figure at a point (plus an
// offset), kept inside another figure's bounds.
package org.eclipse.jst.pagedesigner.editpolicies;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class AbsolutePointLocator implements Locator {
    private static final AbsolutePointLocator INSTANCE = new AbsolutePointLocator();
    private Point point = new Point();
    private IFigure intersect;

    public static AbsolutePointLocator getInstance() {
        return INSTANCE;
    }

    /** point: absolute (viewer control) coordinates. */
    public void setReferencePoint(Point point, int xOffset, int yOffset) {
        this.point = point.getTranslated(xOffset, yOffset);
    }

    public void setIntersectFigure(IFigure figure) {
        intersect = figure;
    }

    public void relocate(IFigure target) {
        Point p = point.getCopy();
        target.translateToRelative(p);
        Dimension size = target.getPreferredSize();
        Rectangle r = new Rectangle(p, size);
        if (intersect != null) {
            Rectangle area = intersect.getBounds();
            r.x = Math.max(area.x, Math.min(r.x, area.right() - size.width));
            r.y = Math.max(area.y, Math.min(r.y, area.bottom() - size.height));
        }
        target.setBounds(r);
    }
}
