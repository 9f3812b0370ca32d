// Stand-in for org.w3c.css.properties.css1.CssMarginTop of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssMarginTop extends CssProperty {

	public CssMarginTop(CssValue value) {
		super("margin-top", value); //$NON-NLS-1$
	}
}
