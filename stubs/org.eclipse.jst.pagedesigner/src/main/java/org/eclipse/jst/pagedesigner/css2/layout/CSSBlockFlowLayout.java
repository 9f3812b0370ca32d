// Stand-in for CSSBlockFlowLayout of JSF Tools' Web Page Editor: block children take lines of their own
// (the full width unless a width is set), inline children fill lines left to right and wrap. Width,
// height and margins come from the styles.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.value.Length;

public class CSSBlockFlowLayout extends CSSLayout {
    public CSSBlockFlowLayout(CSSFigure figure) {
        super(figure);
    }

    /** Whether this block sits inside its parent's lines (display: inline-block). */
    public boolean isInlineBlock() {
        // Always false in this stub, so a figure with display inline-block still takes lines of
        // its own. In the Web Page Editor this answer follows the figure's display value.
        return false;
    }

    @Override
    public boolean isInline() {
        return isInlineBlock();
    }

    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        Insets in = container.getInsets();
        int w = length(_figure, "width", wHint - in.getWidth()); //$NON-NLS-1$
        int room = w >= 0 ? w : wHint >= 0 ? Math.max(0, wHint - in.getWidth()) : -1;
        Dimension content = flow(container, 0, 0, room, false);
        int h = length(_figure, "height", -1); //$NON-NLS-1$
        int cw = w >= 0 ? w : isInline() || room < 0 ? content.width : room;
        return new Dimension(cw + in.getWidth(), (h >= 0 ? h : content.height) + in.getHeight());
    }

    public void layout(IFigure container) {
        Rectangle ca = container.getClientArea();
        flow(container, ca.x, ca.y, ca.width, true);
    }

    private Dimension flow(IFigure container, int x0, int y0, int width, boolean apply) {
        int x = 0, y = 0, lineH = 0, maxW = 0;
        for (Object o : container.getChildren()) {
            IFigure c = (IFigure) o;
            Insets m = margins(c, width);
            int room = width < 0 ? -1 : Math.max(0, width - m.getWidth());
            Dimension d = c.getPreferredSize(isInline(c) ? -1 : room, -1);
            if (d.width == 0 && d.height == 0) {
                if (apply) {
                    c.setBounds(new Rectangle(x0 + x, y0 + y, 0, 0));
                }
                continue;
            }
            if (!isInline(c)) {
                if (x > 0) {
                    y += lineH;
                    x = lineH = 0;
                }
                int cw = room >= 0 && !(c instanceof CSSFigure && length((CSSFigure) c, "width", room) >= 0) ? room : d.width; //$NON-NLS-1$
                if (apply) {
                    c.setBounds(new Rectangle(x0 + m.left, y0 + y + m.top, cw, d.height));
                }
                y += d.height + m.getHeight();
                maxW = Math.max(maxW, cw + m.getWidth());
                continue;
            }
            if (width >= 0 && x + d.width + m.getWidth() > width) {
                if (x > 0) {
                    y += lineH;
                    x = lineH = 0;
                }
                d = c.getPreferredSize(room, -1);
            }
            if (apply) {
                c.setBounds(new Rectangle(x0 + x + m.left, y0 + y + m.top, d.width, d.height));
            }
            x += d.width + m.getWidth();
            lineH = Math.max(lineH, d.height + m.getHeight());
            maxW = Math.max(maxW, x);
        }
        return new Dimension(maxW, y + lineH);
    }

    private static boolean isInline(IFigure c) {
        return !(c instanceof CSSFigure) || !(c.getLayoutManager() instanceof CSSLayout) || ((CSSLayout) c.getLayoutManager()).isInline();
    }

    private static Insets margins(IFigure c, int width) {
        if (!(c instanceof CSSFigure)) {
            return new Insets();
        }
        CSSFigure f = (CSSFigure) c;
        return new Insets(length(f, "margin-top", width), length(f, "margin-left", width), length(f, "margin-bottom", width), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                length(f, "margin-right", width)); //$NON-NLS-1$
    }

    /** The property in pixels (percentages of base), or -1 when it is not a length (auto). */
    static int length(CSSFigure f, String property, int base) {
        ICSSStyle s = f.getCSSStyle();
        Object v = s == null ? null : s.getStyleProperty(property);
        if (!(v instanceof Length)) {
            return property.startsWith("margin") ? 0 : -1; //$NON-NLS-1$
        }
        Length l = (Length) v;
        return l.isPercentage() ? base < 0 ? -1 : base * l.getValue() / 100 : l.getValue();
    }
}
