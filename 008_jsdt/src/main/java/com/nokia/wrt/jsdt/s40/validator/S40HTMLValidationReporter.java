/*
 * Wraps the HTML validation reporter so callers can read back the file it was built for; the
 * constructor passes every argument to the parent and keeps its own reference to the file.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.html.internal.validation.HTMLValidationReporter;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public class S40HTMLValidationReporter extends HTMLValidationReporter {
	private IFile resourceFile;

	public IFile getResourceFile() {
		return resourceFile;
	}

	public S40HTMLValidationReporter(IValidator originator, IReporter reporter, IFile file, IStructuredModel structuredModel) {
		super(originator, reporter, file, structuredModel);
		resourceFile = file;
	}
}
