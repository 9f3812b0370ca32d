// Stand-in for org.w3c.css.properties.css1.CssListStylePosition of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssListStylePosition extends CssProperty {

	public CssListStylePosition(CssValue value) {
		super("list-style-position", value); //$NON-NLS-1$
	}
}
