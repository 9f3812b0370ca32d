// Stand-in for org.w3c.css.properties.css3.CssPaddingRightCSS3 of the W3C CSS validator.
package org.w3c.css.properties.css3;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssPaddingRightCSS3 extends CssProperty {

	public CssPaddingRightCSS3(CssValue value) {
		super("padding-right", value); //$NON-NLS-1$
	}
}
