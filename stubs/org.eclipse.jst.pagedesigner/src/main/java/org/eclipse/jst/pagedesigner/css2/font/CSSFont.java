// Stand-in for the computed font of JSF Tools' Web Page Editor: size, weight, style and family of a
// style, and the SWT font that draws them.
package org.eclipse.jst.pagedesigner.css2.font;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class CSSFont implements ICSSFont {
    private static final Map<String, Font> FONTS = new HashMap<String, Font>();
    private final ICSSStyle style;

    public CSSFont(ICSSStyle style) {
        this.style = style;
    }

    public int getFontSize() {
        Object size = style.getStyleProperty("font-size"); //$NON-NLS-1$
        return size instanceof Length ? ((Length) size).getValue() : 14;
    }

    /** The SWT font for this size, weight, style and first family (shared, not to be disposed). */
    public Font getSwtFont() {
        Display d = Display.getCurrent();
        int points = Math.max(1, Math.round(getFontSize() * 72f / d.getDPI().y));
        Object weight = style.getStyleProperty("font-weight"); //$NON-NLS-1$
        int bits = (weight instanceof Integer && (Integer) weight >= 600 ? SWT.BOLD : 0)
                | ("normal".equals(style.getStyleProperty("font-style")) ? 0 : SWT.ITALIC); //$NON-NLS-1$ //$NON-NLS-2$
        Object family = style.getStyleProperty("font-family"); //$NON-NLS-1$
        String name = family instanceof String ? ((String) family).split(",")[0].replaceAll("[\"']", "").trim() : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (name.length() == 0 || name.matches("serif|sans-serif|monospace|cursive|fantasy|not-specified")) { //$NON-NLS-1$
            name = d.getSystemFont().getFontData()[0].getName();
        }
        String key = name + '/' + points + '/' + bits;
        Font f = FONTS.get(key);
        if (f == null) {
            f = new Font(d, new FontData(name, points, bits));
            FONTS.put(key, f);
        }
        return f;
    }
}
