// Stand-in for LengthMeta of JSF Tools' Web Page Editor: a property whose value is a length (px, pt,
// em, ex, %, in, cm, mm) or a keyword.
package org.eclipse.jst.pagedesigner.css2.property;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.font.ICSSFont;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.w3c.dom.css.CSSValue;

public class LengthMeta extends CSSPropertyMeta {
    /** Percentages are of the containing block's width: kept as percentage Lengths. */
    public static final int PERCENTAGE_WIDTH = 1;
    /** Percentages are of the base font size: turned into pixels. */
    public static final int PERCENTAGE_FONT = 3;

    public LengthMeta(boolean inherit, Object initialValue) {
        super(inherit, initialValue);
    }

    protected String[] getKeywordValues() {
        return new String[] { "auto" }; //$NON-NLS-1$
    }

    public int getPercentageType() {
        return PERCENTAGE_WIDTH;
    }

    /** The font that em, ex and font percentages are measured by. */
    protected ICSSFont getBaseFont(ICSSStyle style) {
        return style.getCSSFont();
    }

    public Object calculateCSSValueResult(CSSValue value, String propertyName, ICSSStyle style) {
        Object keyword = super.calculateCSSValueResult(value, propertyName, style);
        if (keyword != NOT_SPECIFIED) {
            return keyword;
        }
        String text = value.getCssText().trim().toLowerCase();
        int i = 0;
        while (i < text.length() && "+-.0123456789".indexOf(text.charAt(i)) >= 0) { //$NON-NLS-1$
            i++;
        }
        double n;
        try {
            n = Double.parseDouble(text.substring(0, i));
        } catch (NumberFormatException e) {
            return NOT_SPECIFIED;
        }
        String unit = text.substring(i).trim();
        if (unit.equals("%")) { //$NON-NLS-1$
            return getPercentageType() == PERCENTAGE_FONT ? new Length((int) Math.round(n * getBaseFont(style).getFontSize() / 100),
                    false) : new Length((int) Math.round(n), true);
        }
        double f = unit.equals("px") || unit.length() == 0 && n == 0 ? 1 : unit.equals("pt") ? 4 / 3d //$NON-NLS-1$ //$NON-NLS-2$
                : unit.equals("em") ? getBaseFont(style).getFontSize() : unit.equals("ex") ? getBaseFont(style).getFontSize() / 2d //$NON-NLS-1$ //$NON-NLS-2$
                : unit.equals("in") ? 96 : unit.equals("cm") ? 96 / 2.54 : unit.equals("mm") ? 96 / 25.4 : unit.equals("pc") ? 16 : -1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return f < 0 ? NOT_SPECIFIED : new Length((int) Math.round(n * f), false);
    }
}
