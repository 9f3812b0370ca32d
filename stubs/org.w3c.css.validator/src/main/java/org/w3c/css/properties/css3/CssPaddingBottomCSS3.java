// Stand-in for org.w3c.css.properties.css3.CssPaddingBottomCSS3 of the W3C CSS validator.
package org.w3c.css.properties.css3;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssPaddingBottomCSS3 extends CssProperty {

	public CssPaddingBottomCSS3(CssValue value) {
		super("padding-bottom", value); //$NON-NLS-1$
	}
}
