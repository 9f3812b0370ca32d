/*
 * Validates one HTML file by opening its structured model for edit, adding the S40 adapter
 * factory, and running the document's propagating validator. That validator walks the elements and
 * reports into the returned ValidationResult through an S40HTMLValidationReporter. The model is
 * released whenever one was obtained.
 */
package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.jsdt.Activator;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.validate.ValidationAdapter;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Checks the elements and attributes of an HTML page against the project's runtime version: the
 * S40 adapter factory gives the page's document its propagating validator, which reports through
 * an S40HTMLValidationReporter.
 */
@SuppressWarnings("restriction")
public class S40HTMLValidator extends AbstractValidator {

	@Override
	public ValidationResult validate(IResource resource, int kind, ValidationState state,
			IProgressMonitor monitor) {
		// Resources that are not files, and files that Util.skipValdationforFile excludes, give
		// null rather than an empty result.
		if (resource.getType() != IResource.FILE || Util.skipValdationforFile((IFile) resource)) {
			return null;
		}
		IFile file = (IFile) resource;
		ValidationResult result = new ValidationResult();
		IStructuredModel model = null;
		try {
			model = StructuredModelManager.getModelManager().getModelForEdit(file);
			if (model instanceof IDOMModel) {
				// The factory must be added before getAdapterFor so that the document can adapt to
				// S40AbstractPropagatingValidator.
				model.getFactoryRegistry().addFactory(S40HTMLValidationAdapterFactory.getInstance());
				IDOMDocument document = ((IDOMModel) model).getDocument();
				ValidationAdapter validator = (ValidationAdapter) document
						.getAdapterFor(S40AbstractPropagatingValidator.class);
				// The reporter is set before validate because the walk reports through it.
				validator.setReporter(new S40HTMLValidationReporter(null, result.getReporter(monitor),
						file, model));
				validator.validate(document);
			}
		} catch (IOException e) {
			// Read and model failures are logged at ERROR, and the result gathered so far is still
			// returned.
			Activator.log(null, e);
		} catch (CoreException e) {
			Activator.log(null, e);
		} finally {
			// Each getModelForEdit is paired with releaseFromEdit so the shared model is not left
			// held.
			if (model != null) {
				model.releaseFromEdit();
			}
		}
		return result;
	}
}
