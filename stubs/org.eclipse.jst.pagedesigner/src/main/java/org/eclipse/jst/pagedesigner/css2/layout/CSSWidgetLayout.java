// Stand-in for CSSWidgetLayout of JSF Tools' Web Page Editor: a figure drawn by a widget provider.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jst.pagedesigner.css2.widget.ICSSWidgetProvider;

public class CSSWidgetLayout extends CSSLayout implements ICSSPainter {
    private final ICSSWidgetProvider provider;

    public CSSWidgetLayout(CSSFigure figure, ICSSWidgetProvider provider) {
        super(figure);
        this.provider = provider;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        return provider.getPreferredDimension(wHint, hHint);
    }

    public void layout(IFigure container) {
    }

    public void paintFigure(Graphics g) {
        provider.paintFigure(g, _figure.getClientArea());
    }
}
