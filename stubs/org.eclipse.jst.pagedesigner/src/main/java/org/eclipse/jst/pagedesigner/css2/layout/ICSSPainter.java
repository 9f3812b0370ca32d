// Stand-in for ICSSPainter of JSF Tools' Web Page Editor: a layout that paints its figure's content.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.Graphics;

public interface ICSSPainter {
    void paintFigure(Graphics g);
}
