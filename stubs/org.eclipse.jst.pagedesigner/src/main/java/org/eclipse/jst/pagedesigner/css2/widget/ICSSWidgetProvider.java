// Stand-in for the widget providers of JSF Tools' Web Page Editor: something drawn in place of an element.
package org.eclipse.jst.pagedesigner.css2.widget;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;

public interface ICSSWidgetProvider {
    ICSSStyle getCSSStyle();

    Dimension getPreferredDimension(int width, int height);

    void paintFigure(Graphics g, Rectangle rect);
}
