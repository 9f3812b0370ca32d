// Stand-in for org.w3c.css.values.CssLength of the W3C CSS validator: a number with a length unit. A zero
// length prints as "0", whatever its unit.
package org.w3c.css.values;

import java.math.BigDecimal;

public class CssLength extends CssValue {

	private final String unit;

	public CssLength(double number, String unit) {
		super(number == 0 ? "0" : BigDecimal.valueOf(number).stripTrailingZeros().toPlainString() + unit); //$NON-NLS-1$
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}
}
