// Stand-in for org.w3c.css.values.CssValue of the W3C CSS validator: one parsed property value (or a
// list of them), printed as written.
package org.w3c.css.values;

public class CssValue {

	private final String text;

	public CssValue(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
