/*
 * Do-nothing validation component: validate ignores every node and setReporter discards the
 * reporter, so nodes given this adapter report nothing.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.validate.ValidationReporter;
import org.eclipse.wst.xml.core.internal.validate.ValidationComponent;

final class NullValidator extends ValidationComponent {
	public NullValidator() {
		super();
	}

	public void validate(IndexedRegion node) { }
	
	@Override
	public void setReporter(ValidationReporter reporter) { }
}
