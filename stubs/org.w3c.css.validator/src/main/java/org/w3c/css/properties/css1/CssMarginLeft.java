// Stand-in for org.w3c.css.properties.css1.CssMarginLeft of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssMarginLeft extends CssProperty {

	public CssMarginLeft(CssValue value) {
		super("margin-left", value); //$NON-NLS-1$
	}
}
