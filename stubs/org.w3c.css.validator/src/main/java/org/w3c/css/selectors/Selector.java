// Stand-in for org.w3c.css.selectors.Selector of the W3C CSS validator: one simple selector or combinator
// of a rule, printed as written (".cls", "#id", "div", ":hover", ">").
package org.w3c.css.selectors;

public class Selector {

	private final String text;

	public Selector(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
