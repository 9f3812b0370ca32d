// Stand-in for org.w3c.css.properties.css1.CssBorderLeft of the W3C CSS validator.
package org.w3c.css.properties.css1;

import java.util.List;

import org.w3c.css.values.CssValue;

public class CssBorderLeft extends CssBorderSide {

	public CssBorderLeft(List<CssValue> values, CssValue whole) {
		super("border-left", values, whole); //$NON-NLS-1$
	}
}
