// Stand-in for org.w3c.css.properties.css1.CssBackgroundImageCSS2 of the W3C CSS validator (its package
// before the 2010 move).
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssBackgroundImageCSS2 extends CssProperty {

	public CssBackgroundImageCSS2(CssValue value) {
		super("background-image", value); //$NON-NLS-1$
	}
}
