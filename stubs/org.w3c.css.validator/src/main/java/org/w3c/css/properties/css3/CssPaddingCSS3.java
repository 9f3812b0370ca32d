// Stand-in for org.w3c.css.properties.css3.CssPaddingCSS3 of the W3C CSS validator: the padding shorthand
// and the side each of its one to four values sets.
package org.w3c.css.properties.css3;

import java.util.List;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssPaddingCSS3 extends CssProperty {

	private final CssPaddingTopCSS3 top;
	private final CssPaddingRightCSS3 right;
	private final CssPaddingBottomCSS3 bottom;
	private final CssPaddingLeftCSS3 left;

	public CssPaddingCSS3(List<CssValue> values, CssValue whole) {
		super("padding", whole); //$NON-NLS-1$
		CssValue[] sides = sides(values);
		top = part(new CssPaddingTopCSS3(sides[0]));
		right = part(new CssPaddingRightCSS3(sides[1]));
		bottom = part(new CssPaddingBottomCSS3(sides[2]));
		left = part(new CssPaddingLeftCSS3(sides[3]));
	}

	public CssPaddingTopCSS3 getTop() {
		return top;
	}

	public CssPaddingRightCSS3 getRight() {
		return right;
	}

	public CssPaddingBottomCSS3 getBottom() {
		return bottom;
	}

	public CssPaddingLeftCSS3 getLeft() {
		return left;
	}
}
