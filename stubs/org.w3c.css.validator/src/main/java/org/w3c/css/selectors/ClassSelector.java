// Stand-in for org.w3c.css.selectors.ClassSelector of the W3C CSS validator: prints as ".class".
package org.w3c.css.selectors;

public class ClassSelector extends Selector {

	public ClassSelector(String className) {
		super("." + className); //$NON-NLS-1$
	}
}
