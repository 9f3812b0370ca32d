// Stand-in for org.w3c.css.properties.css1.CssMarginBottom of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssMarginBottom extends CssProperty {

	public CssMarginBottom(CssValue value) {
		super("margin-bottom", value); //$NON-NLS-1$
	}
}
