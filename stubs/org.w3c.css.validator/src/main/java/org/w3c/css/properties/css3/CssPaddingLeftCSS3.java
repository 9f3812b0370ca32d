// Stand-in for org.w3c.css.properties.css3.CssPaddingLeftCSS3 of the W3C CSS validator.
package org.w3c.css.properties.css3;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssPaddingLeftCSS3 extends CssProperty {

	public CssPaddingLeftCSS3(CssValue value) {
		super("padding-left", value); //$NON-NLS-1$
	}
}
