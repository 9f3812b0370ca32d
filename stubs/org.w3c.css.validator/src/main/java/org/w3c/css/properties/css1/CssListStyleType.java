// Stand-in for org.w3c.css.properties.css1.CssListStyleType of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssListStyleType extends CssProperty {

	public CssListStyleType(CssValue value) {
		super("list-style-type", value); //$NON-NLS-1$
	}
}
