// Stand-in for org.w3c.css.properties.css1.CssBorderRight of the W3C CSS validator.
package org.w3c.css.properties.css1;

import java.util.List;

import org.w3c.css.values.CssValue;

public class CssBorderRight extends CssBorderSide {

	public CssBorderRight(List<CssValue> values, CssValue whole) {
		super("border-right", values, whole); //$NON-NLS-1$
	}
}
