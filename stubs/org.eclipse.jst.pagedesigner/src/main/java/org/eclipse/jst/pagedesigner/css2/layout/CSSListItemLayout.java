// Stand-in for CSSListItemLayout of JSF Tools' Web Page Editor: a block with a bullet left of its first line.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.Graphics;

public class CSSListItemLayout extends CSSBlockFlowLayout implements ICSSPainter {
    public CSSListItemLayout(CSSFigure figure) {
        super(figure);
    }

    public void paintFigure(Graphics g) {
        int size = Math.max(3, _figure.getCSSStyle().getCSSFont().getFontSize() / 3);
        g.setBackgroundColor(_figure.getForegroundColor());
        g.fillOval(_figure.getBounds().x - 3 * size, _figure.getClientArea().y + size * 3 / 2, size, size);
    }
}
