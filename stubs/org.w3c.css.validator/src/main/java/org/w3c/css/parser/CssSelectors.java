// Stand-in for org.w3c.css.parser.CssSelectors of the W3C CSS validator with the maker's patch: one
// selector of a rule (its simple selectors and combinators in source order) and the properties the rule
// declares (getUserDefinedProperties). Each selector of "h1, h2 { ... }" gets its own CssSelectors.
package org.w3c.css.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.selectors.Selector;

public class CssSelectors {

	private final ArrayList<Selector> selectors;
	private final List<CssProperty> properties;

	public CssSelectors(ArrayList<Selector> selectors, List<CssProperty> properties) {
		this.selectors = selectors;
		this.properties = properties;
	}

	public ArrayList<Selector> getSelectors() {
		return selectors;
	}

	public List<CssProperty> getUserDefinedProperties() {
		return properties;
	}
}
