/*
 * Maps a CSS display value, compared case-insensitively, to the layout a figure should use, plus
 * helpers for inline and positioned checks. block and inline-block both get S40CSSBlockFlowLayout,
 * the latter as a subclass reporting isInlineBlock true; inline and list-item get the base
 * layouts, and any other value is handed to DisplayToLayout.
 */
package com.nokia.wt.designer.css2.layout;

import org.eclipse.draw2d.LayoutManager;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSInlineFlowLayout;
import org.eclipse.jst.pagedesigner.css2.layout.CSSLayout;
import org.eclipse.jst.pagedesigner.css2.layout.CSSListItemLayout;
import org.eclipse.jst.pagedesigner.css2.layout.DisplayToLayout;

public final class S40DisplayToLayout
{
    /**
     * Convert a css display value to a CSSLayout instance.
     */
    public static CSSLayout displayToLayout(CSSFigure figure, String display,
            LayoutManager old_manager) {
        if ("block".equalsIgnoreCase(display))//$NON-NLS-1$
        {
            {
                return new S40CSSBlockFlowLayout(figure);
            }
        } else if ("inline".equalsIgnoreCase(display))//$NON-NLS-1$
        {
            {
                return new CSSInlineFlowLayout(figure);
            }
        } else if ("inline-block".equalsIgnoreCase(display))//$NON-NLS-1$
        {
            return new S40CSSBlockFlowLayout(figure) {
                public boolean isInlineBlock() {
                    return true;
                }
            };

        } else if ("list-item".equalsIgnoreCase(display))//$NON-NLS-1$
        {
            return new CSSListItemLayout(figure);
        } else
            return DisplayToLayout.displayToLayout(figure, display, old_manager);
    }
    
   /**
    * True only for inline and inline-block in any letter case; null gives false.
    */
   public static boolean isInline(String display)
   {
       return "inline".equalsIgnoreCase(display) || "inline-block".equalsIgnoreCase(display);//$NON-NLS-1$//$NON-NLS-2$
   }

    /*
     * A helper to see if a style contains a postioning other than static
     * positioning.
     */
    public static boolean isPositioned(ICSSStyle style) {
        // Any value other than static counts as positioned, including a missing property:
        // equalsIgnoreCase(null) is false, so null returns true.
        Object pos = style.getStyleProperty("position");//$NON-NLS-1$
        if ("static".equalsIgnoreCase((String) pos))//$NON-NLS-1$
            return false;
        else
            return true;
    }

    /**
     * Holds static helpers only; no instances are made.
     */
    private S40DisplayToLayout()
    {
    }
}
