// Stand-in for org.w3c.css.properties.css1.CssBorderTop of the W3C CSS validator.
package org.w3c.css.properties.css1;

import java.util.List;

import org.w3c.css.values.CssValue;

public class CssBorderTop extends CssBorderSide {

	public CssBorderTop(List<CssValue> values, CssValue whole) {
		super("border-top", values, whole); //$NON-NLS-1$
	}
}
