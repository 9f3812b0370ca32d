// Part of the W3C CSS validator stand-in: what border-top, -right, -bottom and -left share. Of the
// shorthand's values, the first border style keyword is the style and the first length (or thin, medium,
// thick) the width.
package org.w3c.css.properties.css1;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.css.values.CssLength;
import org.w3c.css.values.CssValue;

abstract class CssBorderSide extends CssProperty {

	private static final List<String> STYLES = Arrays.asList("none", "hidden", "dotted", "dashed", "solid", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"double", "groove", "ridge", "inset", "outset"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final List<String> WIDTHS = Arrays.asList("thin", "medium", "thick", "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private String style;
	private CssValue width;

	CssBorderSide(String name, List<CssValue> values, CssValue whole) {
		super(name, whole);
		for (CssValue value : values) {
			String text = value.toString().toLowerCase(Locale.ENGLISH);
			if (style == null && STYLES.contains(text)) {
				style = text;
			} else if (width == null && (value instanceof CssLength || WIDTHS.contains(text))) {
				width = value;
			}
		}
	}

	public String getStyle() {
		return style;
	}

	public CssValue getWidth() {
		return width;
	}
}
