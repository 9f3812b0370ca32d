// Stand-in for org.w3c.css.properties.css1.CssBackgroundPositionCSS2 of the W3C CSS validator (its
// package before the 2010 move): the horizontal and the vertical position.
package org.w3c.css.properties.css1;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.css.properties.CssPropertyFactory;
import org.w3c.css.values.CssLength;
import org.w3c.css.values.CssValue;

public class CssBackgroundPositionCSS2 extends CssProperty {

	private static final List<String> KEYWORDS = Arrays.asList("left", "right", "top", "bottom", "center"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final CssValue first;
	private final CssValue second;

	public CssBackgroundPositionCSS2(List<CssValue> values) {
		super("background-position", CssPropertyFactory.join(values)); //$NON-NLS-1$
		first = values.isEmpty() ? null : values.get(0);
		second = values.size() < 2 ? null : values.get(1);
	}

	public CssValue getFirst() {
		return first;
	}

	public CssValue getSecond() {
		return second;
	}

	public static boolean isPosition(CssValue value) {
		String text = value.toString();
		return value instanceof CssLength || text.endsWith("%") || "0".equals(text) //$NON-NLS-1$ //$NON-NLS-2$
				|| KEYWORDS.contains(text.toLowerCase(Locale.ENGLISH));
	}
}
