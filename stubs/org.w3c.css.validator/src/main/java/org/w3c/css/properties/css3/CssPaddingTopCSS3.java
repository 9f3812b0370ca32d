// Stand-in for org.w3c.css.properties.css3.CssPaddingTopCSS3 of the W3C CSS validator.
package org.w3c.css.properties.css3;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssPaddingTopCSS3 extends CssProperty {

	public CssPaddingTopCSS3(CssValue value) {
		super("padding-top", value); //$NON-NLS-1$
	}
}
