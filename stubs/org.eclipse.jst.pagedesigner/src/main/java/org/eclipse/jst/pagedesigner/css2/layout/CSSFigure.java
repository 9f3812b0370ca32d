// Stand-in for CSSFigure of JSF Tools' Web Page Editor: the figure of an element, laid out and painted
// from its computed style (layout by display, padding and borders as insets, borders, background).
package org.eclipse.jst.pagedesigner.css2.layout;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class CSSFigure extends Figure {
    private static final String[] SIDES = { "top", "left", "bottom", "right" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private ICSSStyle style;

    /** A figure with only initial values (inline) until a style is set. */
    public CSSFigure() {
        this(new AbstractStyle(null, new PDPreferences()));
    }

    public CSSFigure(ICSSStyle style) {
        this.style = style;
        setLayoutManager(regetLayout(null));
    }

    public ICSSStyle getCSSStyle() {
        return style;
    }

    public void setCSSStyle(ICSSStyle style) {
        this.style = style;
        setLayoutManager(regetLayout(getLayoutManager()));
        revalidate();
        repaint();
    }

    /** Lays the children out with this layout, whatever the display. */
    public void setFixedLayoutManager(CSSLayout layout) {
        setLayoutManager(layout);
    }

    /** The layout for the current display. */
    protected CSSLayout regetLayout(LayoutManager old) {
        CSSLayout layout = DisplayToLayout.displayToLayout(this, style.getDisplay(), old);
        return layout != null ? layout : new CSSBlockFlowLayout(this);
    }

    /** The boxes this figure occupies: its bounds. */
    public List getFragmentsForRead() {
        return Collections.singletonList(new FlowBox(getBounds()));
    }

    public Rectangle[] getFragmentsBounds() {
        return new Rectangle[] { getBounds().getCopy() };
    }

    @Override
    public Insets getInsets() {
        int[] v = new int[4];
        for (int i = 0; i < 4; i++) {
            v[i] = border(SIDES[i]) + px("padding-" + SIDES[i]); //$NON-NLS-1$
        }
        return new Insets(v[0], v[1], v[2], v[3]);
    }

    private int px(String property) {
        Object v = style.getStyleProperty(property);
        return v instanceof Length && !((Length) v).isPercentage() ? ((Length) v).getValue() : 0;
    }

    private int border(String side) {
        Object s = style.getStyleProperty("border-" + side + "-style"); //$NON-NLS-1$ //$NON-NLS-2$
        return s == null || "none".equals(s) || "hidden".equals(s) ? 0 : px("border-" + side + "-width"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    protected void paintFigure(Graphics g) {
        Object bg = style.getBackgroundColor();
        if (bg instanceof RGB) {
            g.setBackgroundColor(new Color(null, (RGB) bg));
            g.fillRectangle(getBounds());
        }
        if (getLayoutManager() instanceof ICSSPainter) {
            ((ICSSPainter) getLayoutManager()).paintFigure(g);
        }
        paintSelection(g);
    }

    /** Text selection is not drawn by this stand-in: GEF's handles show the selected element. */
    protected void paintSelection(Graphics g) {
    }

    @Override
    protected void paintBorder(Graphics g) {
        Rectangle r = getBounds();
        for (int i = 0; i < 4; i++) {
            int w = border(SIDES[i]);
            if (w > 0) {
                Object c = style.getStyleProperty("border-" + SIDES[i] + "-color"); //$NON-NLS-1$ //$NON-NLS-2$
                c = c instanceof RGB ? c : style.getColor();
                g.setBackgroundColor(new Color(null, c instanceof RGB ? (RGB) c : new RGB(0, 0, 0)));
                g.fillRectangle(i == 3 ? r.right() - w : r.x, i == 2 ? r.bottom() - w : r.y, i % 2 == 1 ? w : r.width,
                        i % 2 == 0 ? w : r.height);
            }
        }
    }
}
