// Stand-in for org.w3c.css.properties.css1.CssMargin of the W3C CSS validator: the margin shorthand and
// the side each of its one to four values sets.
package org.w3c.css.properties.css1;

import java.util.List;

import org.w3c.css.values.CssValue;

public class CssMargin extends CssProperty {

	private final CssMarginTop top;
	private final CssMarginRight right;
	private final CssMarginBottom bottom;
	private final CssMarginLeft left;

	public CssMargin(List<CssValue> values, CssValue whole) {
		super("margin", whole); //$NON-NLS-1$
		CssValue[] sides = sides(values);
		top = part(new CssMarginTop(sides[0]));
		right = part(new CssMarginRight(sides[1]));
		bottom = part(new CssMarginBottom(sides[2]));
		left = part(new CssMarginLeft(sides[3]));
	}

	public CssMarginTop getTop() {
		return top;
	}

	public CssMarginRight getRight() {
		return right;
	}

	public CssMarginBottom getBottom() {
		return bottom;
	}

	public CssMarginLeft getLeft() {
		return left;
	}
}
