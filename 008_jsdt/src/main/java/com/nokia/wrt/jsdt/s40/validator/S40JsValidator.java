/*
 * Turns S40 JavaScript problems into validation markers, one file per call. A .js file goes to
 * S40ValidationParticipant through a one-file BuildContext whose recordNewProblems feeds the
 * shared ValidationResult. Any other file that Util.skipValdationforFile does not exclude is
 * loaded as a structured model and translated by S40JsTranslation, and only its MWL-specific
 * problems are kept. Both paths end in add, which copies each problem's message, marker type,
 * severity and source range into a ValidatorMessage.
 */
package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.jsdt.Activator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.compiler.BuildContext;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;

/**
 * Makes the S40 JavaScript problems markers when a web app is built. The JSDT 2.0 builder no
 * longer calls ValidationParticipant.buildStarting, so the validation framework runs this on a
 * .js file, which goes to S40ValidationParticipant, and on an HTML page, whose scripts go to
 * S40JsTranslation.
 */
@SuppressWarnings("restriction")
public class S40JsValidator extends AbstractValidator {

	@Override
	public ValidationResult validate(IResource resource, int kind, ValidationState state,
			IProgressMonitor monitor) {
		// Folders and projects get a null result, so only files are validated.
		if (resource.getType() != IResource.FILE) {
			return null;
		}
		final IFile file = (IFile) resource;
		final ValidationResult result = new ValidationResult();
		if ("js".equalsIgnoreCase(file.getFileExtension())) { //$NON-NLS-1$
			// The anonymous context reports this one file through getFile and sends every problem
			// the participant records straight into result.
			BuildContext context = new BuildContext(null) {
				@Override
				public IFile getFile() {
					return file;
				}

				@Override
				public void recordNewProblems(CategorizedProblem[] problems) {
					add(result, file, problems);
				}
			};
			// A single-element array, so the participant builds only this file.
			new S40ValidationParticipant().buildStarting(new BuildContext[] { context }, false);
		} else if (!Util.skipValdationforFile(file)) {
			validatePage(file, result);
		}
		return result;
	}

	/**
	 * The MWL problems of the scripts of the page.
	 */
	private void validatePage(IFile file, ValidationResult result) {
		IStructuredModel model = null;
		try {
			// getModelForEdit takes a model reference that must be released; the finally block
			// releases it even when translation or reconciling throws.
			model = StructuredModelManager.getModelManager().getModelForEdit(file);
			S40JsTranslation translation = new S40JsTranslation(model.getStructuredDocument(),
					JavaScriptCore.create(file.getProject()), false);
			translation.reconcileCompilationUnit();
			List<CategorizedProblem> problems = new ArrayList<CategorizedProblem>();
			// Problems whose message MWLValidationMessages does not recognise are dropped, so a
			// page reports only MWL-specific problems.
			for (Object problem : translation.getProblems()) {
				if (MWLValidationMessages.isMWLSpecificValidationMsg(((CategorizedProblem) problem)
						.getMessage())) {
					problems.add((CategorizedProblem) problem);
				}
			}
			add(result, file, problems.toArray(new CategorizedProblem[problems.size()]));
			// The translation's working copy is discarded once its problems have been copied into
			// result.
			IJavaScriptUnit unit = translation.getCompilationUnit();
			if (unit != null) {
				unit.discardWorkingCopy();
			}
		} catch (IOException e) {
			// On failure the error is logged, and validate still returns result with whatever was
			// added before the exception, possibly nothing.
			Activator.log(null, e);
		} catch (CoreException e) {
			Activator.log(null, e);
		} finally {
			if (model != null) {
				model.releaseFromEdit();
			}
		}
	}

	private static void add(ValidationResult result, IFile file, CategorizedProblem[] problems) {
		for (CategorizedProblem problem : problems) {
			ValidatorMessage message = ValidatorMessage.create(problem.getMessage(), file);
			message.setType(problem.getMarkerType());
			// Any problem that is not an error, warnings included, becomes a warning marker.
			message.setAttribute(IMarker.SEVERITY, problem.isError() ? IMarker.SEVERITY_ERROR
					: IMarker.SEVERITY_WARNING);
			message.setAttribute(IMarker.LINE_NUMBER, problem.getSourceLineNumber());
			message.setAttribute(IMarker.CHAR_START, problem.getSourceStart());
			// Marker CHAR_END is exclusive while getSourceEnd is the offset of the last character,
			// hence the +1; a problem spanning 10..14 is marked from 10 to 15.
			message.setAttribute(IMarker.CHAR_END, problem.getSourceEnd() + 1);
			result.add(message);
		}
	}
}
