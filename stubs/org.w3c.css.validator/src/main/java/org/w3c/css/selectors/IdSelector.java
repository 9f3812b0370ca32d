// Stand-in for org.w3c.css.selectors.IdSelector of the W3C CSS validator: prints as "#id".
package org.w3c.css.selectors;

public class IdSelector extends Selector {

	public IdSelector(String id) {
		super("#" + id); //$NON-NLS-1$
	}
}
