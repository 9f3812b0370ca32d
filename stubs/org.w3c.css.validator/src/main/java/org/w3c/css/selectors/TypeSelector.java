// Stand-in for org.w3c.css.selectors.TypeSelector of the W3C CSS validator: an element name.
package org.w3c.css.selectors;

public class TypeSelector extends Selector {

	public TypeSelector(String name) {
		super(name);
	}
}
