/*
 * Validates one CSS or HTML file resource with the W3C CSS parser and turns its errors and
 * warnings into warning-severity validator messages. validate filters out non-files, missing files
 * and skipped files, then validateFile runs the work. validateFile fills an NWTApplContext with
 * the ids and classes of an HTML start file and sets the project's runtime version on it. It then
 * sets the profile and medium on the ApplContext, parses the file and reports only the problems
 * whose source is this file. Each message passes a regex filter and a line adjustment for HTML
 * resources.
 */
package com.nokia.wt.oss.cssvalidator;

import com.nokia.css.util.CSSLookupTable;
import com.nokia.css.util.NWTApplContext;
import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.S40Util;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.css.css.DocumentParser;
import org.w3c.css.parser.CssError;
import org.w3c.css.parser.CssParseException;
import org.w3c.css.parser.Errors;
import org.w3c.css.util.ApplContext;
import org.w3c.css.util.Warning;
import org.w3c.css.util.Warnings;

/**
 * W3C CSS validator wrapper
 *
 */

public class W3CCSSValidatorWrapper extends AbstractValidator {
	/**
	 * Messages that match any pattern in full are dropped, since String.matches needs a
	 * whole-string match; for example "Property -webkit-transition-duration doesn't exist" is
	 * suppressed.
	 */
	private static final String[] IGNORE_REGEX = {
		"^Property -webkit-transition(.)* doesn't exist$" //$NON-NLS-1$
	};
	
	
	@Override
	public ValidationResult  validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor) {
		// Folders and projects produce no result at all, rather than an empty one.
		if(resource.getType() != IResource.FILE){
			return null;
		}
		
		if(!resource.exists() || Util.skipValdationforFile((IFile)resource)){
			return null;
		}

		ValidationResult result = new ValidationResult();
		validateFile((IFile)resource, result );
		return result;
	}

	private void validateFile(IFile resource, ValidationResult result) {
		ApplContext ac = null;
		
		// initialize the runtime versions if not yet set
		String[] allRuntimeVersions = CSSLookupTable.getRuntimeVersions();
		// Runtime versions live in CSSLookupTable's shared state and are filled only the first
		// time they are found null.
		if (allRuntimeVersions == null) {
			CSSLookupTable.setRuntimeVersions(S40Util.getRuntimeVersions());
		}

		
		ac = new ApplContext("en");
		
		NWTApplContext nac = new NWTApplContext();
		
		// update the nac with the info found in html
		ac.setNAC(nac);
		
		
		// Check if a HTML file. For HTML files Id and classes are retrieved from the file
		
		File startFile = null;
		// An HTML resource supplies its own ids and classes; a stylesheet borrows them from the
		// project's widget start file, if any.
		if(isHTMLResource(resource)){
			startFile = resource.getLocation().toFile();
		}else{
			// Not a HTML file. Attempt to retrieve the HTML file declared as start file from config.xml of the project
			startFile = getStartHTMLFile(resource);
		}
		
		
		if(startFile!=null){
			
			IPath htmlPath = new Path(startFile.getAbsolutePath());
			// getDOMModelforHTML connects the file buffer; updateApplContextforHTMLModel releases
			// the model, so the buffer is disconnected only after that.
			IDOMModel model = HTMLParserUtil.getDOMModelforHTML(htmlPath);
			if(model !=null){
				HTMLParserUtil.updateApplContextforHTMLModel(nac, model);
				HTMLParserUtil.disconnectFromFile(htmlPath);
			}
		}
		
		// This default is kept only when the project lookup throws.
		String runtimeVersion = "1.0";
		try {
			runtimeVersion = S40Util.getCurrentRuntimeVersionforProject(resource.getProject());
		} catch (CoreException e1) {
			Activator.log(e1);
		}
		nac.setBrowserRuntimeVersion(runtimeVersion);
		
		// One profile string serves as both the profile and the CSS version.
		String profile = CSSValidatorConstants.CSS_PROFILE_DEFAULT;
		ac.setProfile(profile);
		ac.setCssVersion(profile);
		
		ac.setMedium("all");
		
		try {
			// This URI is both the parser input and the filter key, so problems whose source file
			// is another file are skipped.
			String res = resource.getLocationURI().toASCIIString();
			DocumentParser dp = new DocumentParser(ac, res);
			
			// find conflicts for runtime
			dp.getStyleSheet().findConflicts(ac);
			Errors errors = dp.getStyleSheet().getErrors();
			for (CssError cssError : errors.getErrors()) {
				if(res.equals(cssError.getSourceFile())){
					Throwable exception = cssError.getException();
					String validationErrorMsg = exception.getLocalizedMessage();
					// An exception with no usable message is described from the parser's skipped
					// text instead.
					if(validationErrorMsg == null || validationErrorMsg.trim().length() == 0){
						validationErrorMsg = getParseErrorMsg(exception);
					}
					
					if (shouldReportMsg(validationErrorMsg)) {
						// Parse errors are reported at warning severity, the same as warnings.
						ValidatorMessage vMessage = createValidatorMessage(resource, getLineNo(resource, cssError.getLine()), validationErrorMsg, 
																		   IMarker.SEVERITY_WARNING);
						result.add(vMessage);
					}
				}
			}
			Warnings warnings = dp.getStyleSheet().getWarnings();
			for (Warning warning : warnings.getWarnings()) {
				if(res.equals(warning.getSourceFile())){
					String warningMsg = warning.getWarningMessage();
					if (shouldReportMsg(warningMsg)) {
						ValidatorMessage vMessage = createValidatorMessage(resource, getLineNo(resource, warning), warningMsg,
																		   IMarker.SEVERITY_WARNING);
						result.add(vMessage);
					}
				}
			}
		} catch (Exception e) {
			//TODO add the error to messages
			Activator.log(e);
		}

	}

	/**
	 * Warnings that mention the preview server keep the parser's line unchanged; all others get
	 * the HTML adjustment.
	 */
	private int getLineNo(IResource res, Warning warning) {
		String warningMsg = warning.getWarningMessage();
		if (warningMsg != null && warningMsg.contains(CSSValidatorConstants.PREVIEW_SERVER_TXT)) { 
			return warning.getLine();
		}
		
		return getLineNo(res, warning.getLine());
	}

	private boolean isHTMLResource(IFile resource) {
		boolean isHTMLFileType = false;
		// When this content type is registered, the file name association alone decides, and the
		// content-description fallback is never reached.
		IContentType htmlContentType = Platform.getContentTypeManager().getContentType("org.eclipse.wst.html.core.htmlsource");
		if(htmlContentType!=null){
			return htmlContentType.isAssociatedWith(resource.getName());
		}
		
		IContentDescription contDesc = null;
		try {
			contDesc = resource.getContentDescription();
		} catch (CoreException e) {
			Activator.log(e);
		}
		if (contDesc != null) {
			IContentType contType = contDesc.getContentType();
			if (contType != null) {
				String contName = contType.getName();
				// The fallback matches on the content type's display name "HTML".
				if ("HTML".equals(contName)) {
					isHTMLFileType = true;
				}
			}
		}
		return isHTMLFileType;
	}

	private File getStartHTMLFile(IFile resource) {
		IProject selectedProject = resource.getProject();
		W3CWidgetModel wModel = new W3CWidgetModel(selectedProject);
		File startFile = wModel.getWidgetStartFile();
		// Returns null when the widget model gives no start file or the file does not exist.
		if(startFile == null || !startFile.exists()){
			// TODO show error and abort
			return null;
		}
		return startFile;
	}

	/**
	 * Filter Warning
	 * 
	 * @param validationErrorMsg
	 * @return <code>true</code> unless errors are known to be ignorable
	 */
	private boolean shouldReportMsg(String validationErrorMsg) {
		// A null message is never reported.
		if (validationErrorMsg == null) {
			return false;
		}
		

		boolean shouldReport = true;

		for (String exp : IGNORE_REGEX) {
			if(validationErrorMsg.matches(exp)) {
				shouldReport = false;
				break;
			}
		}
		return shouldReport;
	}
	
	private String getParseErrorMsg(Throwable exception) {
		StringBuffer errMsg = new StringBuffer("Parse Error");
		if(exception instanceof CssParseException){
			String skippedErrorStr = ((CssParseException)exception).getSkippedString();
			if(skippedErrorStr!=null && skippedErrorStr.trim().length() > 0){
				errMsg.append(": ");
				// Long skipped text is cut to 20 characters; 25 characters of skipped text becomes
				// "Parse Error: " plus the first 20 and "...".
				if(skippedErrorStr.length()>20){
					skippedErrorStr = skippedErrorStr.substring(0, 20);
					errMsg.append(skippedErrorStr);
					errMsg.append("...");
				}else{
					errMsg.append(skippedErrorStr);
				}
			}
		}
		return errMsg.toString();
	}
	
	/**
	 * @return A new {@link ValidatorMessage} instance
	 */
	private ValidatorMessage createValidatorMessage(IFile file, int lineNo, String message, int severity) {
		ValidatorMessage vMessage = ValidatorMessage.create(message, file);
		vMessage.setAttribute(IMarker.LINE_NUMBER, lineNo);
		vMessage.setAttribute(IMarker.SEVERITY, severity);
		return vMessage;
	}
	
	private int getLineNo(IResource res, int lineNo){
		int lno = lineNo;
		if( isHTMLResource((IFile)res)){
			if(lno != 0){
				lno++; // for 0 begin offset of Validation framework,
			}
		}
		return lno;
	}
}
