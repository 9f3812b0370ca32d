// Stand-in for org.w3c.css.properties.css1.CssListStyleImage of the W3C CSS validator.
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssListStyleImage extends CssProperty {

	public CssListStyleImage(CssValue value) {
		super("list-style-image", value); //$NON-NLS-1$
	}
}
