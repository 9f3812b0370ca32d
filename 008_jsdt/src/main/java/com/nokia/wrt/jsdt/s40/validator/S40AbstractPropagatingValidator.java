/*
 * Propagating validator base whose adapters answer only to the S40AbstractPropagatingValidator
 * class key, the key the S40 adapter factory registers under.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.xml.core.internal.validate.AbstractPropagatingValidator;

public abstract class S40AbstractPropagatingValidator extends
		AbstractPropagatingValidator {

	@Override
	public boolean isAdapterForType(Object type) {
		if (type == S40AbstractPropagatingValidator.class) {
			return true;
		}
		return false;
	}
}
