// Stand-in for org.w3c.css.properties.css1.CssMarginRight of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssMarginRight extends CssProperty {

	public CssMarginRight(CssValue value) {
		super("margin-right", value); //$NON-NLS-1$
	}
}
