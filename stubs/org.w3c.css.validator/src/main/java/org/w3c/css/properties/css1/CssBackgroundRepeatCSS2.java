// Stand-in for org.w3c.css.properties.css1.CssBackgroundRepeatCSS2 of the W3C CSS validator (its package
// before the 2010 move).
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssBackgroundRepeatCSS2 extends CssProperty {

	public CssBackgroundRepeatCSS2(CssValue value) {
		super("background-repeat", value); //$NON-NLS-1$
	}
}
