// Stand-in for org.w3c.css.properties.css1.CssBorderBottom of the W3C CSS validator.
package org.w3c.css.properties.css1;

import java.util.List;

import org.w3c.css.values.CssValue;

public class CssBorderBottom extends CssBorderSide {

	public CssBorderBottom(List<CssValue> values, CssValue whole) {
		super("border-bottom", values, whole); //$NON-NLS-1$
	}
}
