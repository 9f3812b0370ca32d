package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.sse.core.internal.validate.ValidationAdapter;
import org.eclipse.wst.xml.core.internal.validate.ValidationComponent;

/**
 * Starts the S40 checks at the document: nothing is checked on the document node itself, and its
 * elements go to the element propagating validator.
 */
@SuppressWarnings("restriction")
public class S40DocumentPropagatingValidator extends S40AbstractPropagatingValidator {

	private final S40ElementPropagatingValidator propagatee = new S40ElementPropagatingValidator();
	private final NullValidator validator = new NullValidator();

	public S40DocumentPropagatingValidator() {
		super();
	}

	@Override
	protected ValidationComponent getPropagatee() {
		return propagatee;
	}

	@Override
	protected ValidationAdapter getValidator() {
		return validator;
	}
}
