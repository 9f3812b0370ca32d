/*
 * Validates S40 widget projects on top of the generic W3C checks and reports each problem as a
 * marker on config.xml. The overridden checks require a valid S40 runtime feature, a custom icon
 * (a default-only icon is just a warning), a non-empty version, non-blank name and short name, and
 * an author e-mail, each returning false on an error. validate can first run a full project build
 * inside a workspace runnable and then judge the project by its error markers, or skip the build
 * and defer to the inherited validation.
 */
package com.nokia.wrt.s40.validator;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.exception.ValidationException;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.core.util.XMLParserUtil;
import com.nokia.wrt.core.validator.W3CWidgetValidator;
import com.nokia.wrt.core.widgetmodel.W3CFeatureElement;
import com.nokia.wrt.core.widgetmodel.W3CIconElement;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.S40Util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Widget Validator class for S40 platform
 *
 */
public final class S40WidgetValidator extends W3CWidgetValidator implements IValidator {

	/*
	 * Check if widget has valid runtime features and has icons
	 */
	protected boolean checkIcon(W3CWidgetModel model, IProject project) {
		IFile configFile = project.getFile("config.xml");
		// The error message is built before the checks so both feature failures report the
		// supported runtime versions.
		W3CFeatureElement s40feature = S40Util.getS40Feature(project);
		
		String msg = MessageFormat.format(Messages.S40WidgetValidator_MissingFeatureTag, 
				Arrays.toString(S40Util.getRuntimeVersions()));
		// s40 feature is missing
		if(s40feature == null){
			// With no feature element there is no node to point at, so the marker is placed
			// without a source position.
			displayMarker(configFile, IMarker.SEVERITY_ERROR, msg, 0);
			return false;
		}
		if(!S40Util.isValidS40Feature(project, s40feature)){
			// The marker is placed at the position of the feature's name node.
			int[] position = XMLParserUtil.getNodePostion(s40feature.getNameNode());
			displayMarker(configFile, IMarker.SEVERITY_ERROR, msg, position[0], position[1]);
			return false;
		}

		boolean defaultIcon = false;
		boolean customIcon = false;
		// A non-null default icon list sets defaultIcon, even if the list is empty.
		List<W3CIconElement> list = model.getDefaultIconList();
		if (list != null) {
			defaultIcon = true;
		}
		try {
			list = model.getCustomIconList();
			if (list != null) {
				customIcon = true;
			}
		} catch (ValidationException e) {
			// Any ValidationException from reading custom icons produces an error at the offending
			// node and fails the check, whether or not a default icon exists.
			int[] position = XMLParserUtil.getNodePostion(e.getProblemNode());
			if (!defaultIcon) {
				displayMarker(configFile, IMarker.SEVERITY_ERROR, e.getMessage(), position[0], position[1]);
				return false;
			} else {
				displayMarker(configFile, IMarker.SEVERITY_ERROR, e.getMessage(), position[0], position[1]);
				return false;
			}
		}

		if (!customIcon) {
			// A missing custom icon is a warning when a default icon exists and the check passes;
			// otherwise it is an error and the check fails.
			displayMarker(configFile, defaultIcon ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR, 
					Messages.S40WidgetValidator_Msg_NoWidgetIcon, 0);
			return defaultIcon;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.nokia.wrt.core.validator.W3CWidgetValidator#checkVersion(org.eclipse.core.resources.IProject, com.nokia.wrt.core.widgetmodel.W3CWidgetModel)
	 * Override default check for &lt;version&gt; tag as this has to be mandatory tag for S40 widgets
	 */
	@Override
	public boolean checkVersion(IProject project, W3CWidgetModel model) {
		// The S40 checks run only after the inherited version check passes.
		if (super.checkVersion(project, model)) {
			final Object[] resultArr = model.getWidgetVersionDetails();
			Object widgetVersion = resultArr[3];
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			// A missing version tag only warns and still returns true; an empty one is an error.
			if (widgetVersion == null) {
				// missing tag
				displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_WARNING, Messages.S40WidgetValidator_MissingVersion, position[0], position[1]);
			} else if (widgetVersion.toString().length() == 0) {
					// empty tag
				displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_EmptyVersion, position[0], position[1]);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Check for modified check for &lt;name&gt; tag in default language 
	 * @param project project being validated
	 * @param model widget model
	 */
	protected boolean checkName(IProject project, W3CWidgetModel model) {
		Object[] resultArr = model.getWidgetNameDetails();
		Object widgetName = resultArr[2];
		if (widgetName == null) {
			// missing w3c name in default language 
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			// A null name with a non-null first entry is reported as an empty name tag rather than
			// a missing one.
			if (resultArr[0] != null) { // empty name tag
				displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_EmptyName, position[0], position[1]);
				return false;
			} 
			displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_MissingName, position[0], position[1]);
			return false;
		} else if (widgetName.toString().trim().length() == 0){ // empty name tag
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_EmptyName, position[0], position[1]);
			return false;
		}
		
		// now check short name
		resultArr = model.getWidgetShortNameDetails();
		// The short name is read from index 3 of its details array, unlike the name at index 2.
		widgetName = resultArr[3];
		if (widgetName == null) { // missing short name tag
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_MissingShortName, position[0], position[1]);
			return false;
		} 
		// isValidShortName returns null for a valid short name and otherwise a MessageManager
		// carrying the error text.
		MessageManager msg = S40Util.isValidShortName(widgetName.toString());
		if (msg != null) {	// valid short name ?
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, msg.getErrorMsg(), position[0], position[1]);
			return false;
		}
		return true;
	}
	
	/*
	 * Check for &lt;authoremail&gt; tag as this has to be mandatory tag for S40 widgets
	 */
	protected boolean checkEmail(IProject project, W3CWidgetModel model) {
		final Object[] resultArr = model.getAuthorEmailDetails();
		Object emailAuthor = resultArr[3];
		if (emailAuthor == null) { // missing email tag
			int[] position = XMLParserUtil.getIssuePosition(resultArr);
			displayMarker(project.getFile("config.xml"), IMarker.SEVERITY_ERROR, Messages.S40WidgetValidator_MissingEmail, position[0], position[1]);
			return false;
		} 
		return true;
	}

 
	@Override
	public boolean validate(IProject project){

		// Always builds first.
		return validate(project, true);
	}
	
	/**Function checks for validation errors in the project for S40 specific
	 * IValidator Interface
	 */
	public boolean validate(final IProject project, boolean needsbuild){
	
		if(needsbuild){
			// The full build runs inside a workspace runnable so builders, including those that
			// add markers, finish before the markers are inspected.
			IWorkspaceRunnable build = new IWorkspaceRunnable() {
				public void run(IProgressMonitor pm) throws CoreException {
					project.build(IncrementalProjectBuilder.FULL_BUILD, pm);
				}
			};
			try {
				ResourcesPlugin.getWorkspace().run(build,
						new NullProgressMonitor());	
				// The result reflects the markers the build produced, not the inherited validation
				// directly.
				return projectHasNoErrors(project);
			} catch (CoreException e) {
				// A failed build is logged and the project is treated as invalid.
				Activator.log(e);
			}

			return false;
		}else{
			// Without a build, validation is the inherited W3C validation, which may call the
			// overridden checks above.
			return super.validate(project);
		}
		

	}
	
	/**
	 * Function to check the project for error markers
	 * @param project 
	 * @return Boolean true if no error markers were found
	 */
	private boolean projectHasNoErrors(IProject project) {
		try {
			// Markers of both types and their subtypes are collected from the whole resource tree
			// under the project.
			IMarker[] jsMarkers = project.findMarkers("com.nokia.wrt.jsdt.s40jsdtproblem", true,
					IResource.DEPTH_INFINITE);
			IMarker[] wrtMarkers = project.findMarkers("com.nokia.wrt.core.validator.marker", true,
					IResource.DEPTH_INFINITE);
			Integer severity;
			for(IMarker m: jsMarkers){
				severity = (Integer) m.getAttribute(IMarker.SEVERITY);
				// Any marker with error severity fails the project; warnings and infos are
				// ignored.
				if(severity == IMarker.SEVERITY_ERROR){
					return false;
				}
			}
                        for(IMarker m: wrtMarkers){
                            severity = (Integer) m.getAttribute(IMarker.SEVERITY);
                            if(severity == IMarker.SEVERITY_ERROR){
                                return false;
                            }
                        }
		} catch (CoreException e) {
			// If markers cannot be read, the error is logged and the project is reported as
			// error-free.
			Activator.log(e);
		}
		return true;
	}
}
