package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.sse.core.internal.validate.ValidationAdapter;
import org.eclipse.wst.xml.core.internal.validate.ValidationComponent;

/**
 * Checks an element with the S40 element/attribute validator and passes on to its child
 * elements.
 */
@SuppressWarnings("restriction")
public class S40ElementPropagatingValidator extends S40AbstractPropagatingValidator {

	private final S40HTMLElemtAttrValidator validator = new S40HTMLElemtAttrValidator();

	public S40ElementPropagatingValidator() {
		super();
	}

	@Override
	protected ValidationComponent getPropagatee() {
		return this;
	}

	@Override
	protected ValidationAdapter getValidator() {
		return validator;
	}
}
