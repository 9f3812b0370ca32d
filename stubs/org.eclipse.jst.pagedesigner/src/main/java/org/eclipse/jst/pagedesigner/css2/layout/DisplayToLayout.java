// Stand-in for DisplayToLayout of JSF Tools' Web Page Editor: the layout for a CSS display value.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.LayoutManager;

public final class DisplayToLayout {
    private DisplayToLayout() {
    }

    /** block, table parts: block flow; inline: inline flow; list-item: list item; anything else: null. */
    public static CSSLayout displayToLayout(CSSFigure figure, String display, LayoutManager old) {
        if ("inline".equalsIgnoreCase(display)) { //$NON-NLS-1$
            return new CSSInlineFlowLayout(figure);
        }
        if ("list-item".equalsIgnoreCase(display)) { //$NON-NLS-1$
            return new CSSListItemLayout(figure);
        }
        if (display != null && display.toLowerCase().matches("block|table.*")) { //$NON-NLS-1$
            return new CSSBlockFlowLayout(figure);
        }
        return null;
    }
}
