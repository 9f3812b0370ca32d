/*
 * Builds a preview package for a project and opens it in the simulator. handlePreview calls
 * preparePreviewPackage, which finds the project's type through ProjectTypeRepository and has that
 * type's packager write the package into the project folder. The package is then moved into the
 * preview folder, and both the folder and the file get the packager's exclude property. A missing
 * type, packager or package, or a logged CoreException, gives a null path, which becomes a status
 * report instead of a launch. The status listener and debug flag are set beforehand through their
 * setters and are read on each preview.
 */
package com.nokia.wrt.project;

import com.nokia.wrt.Activator;
import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.preview.Messages;
import com.nokia.wrt.preview.PreviewApp;
import com.nokia.wrt.wdesimchannel.ResMonitorRequestHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Preview handler base: packages the project with its type's packager into
 * .preview/.localpreview.wgt, the package the simulator's ResourceMonitor requests are compared
 * with, and opens it in the simulator. Project types override what they preview differently.
 */
public class DefaultPreviewHandler implements IPreviewHandler {

	/**
	 * May stay null; reportStatus then sends nothing, and a failed preview is only logged when a
	 * CoreException caused it.
	 */
	protected IWRTStatusListener wrtStatListener;

	/**
	 * Passed unchanged to PreviewApp.startPreview on each launch.
	 */
	protected boolean debugMode;

	public void setStatusListener(IWRTStatusListener listener) {
		wrtStatListener = listener;
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void handlePreview(IProject project, IProgressMonitor monitor) {
		String wgtPath = null;
		try {
			// A CoreException leaves wgtPath null, so it ends in the same failure report as a
			// project without a packager.
			wgtPath = preparePreviewPackage(project);
		} catch (CoreException e) {
			Activator.log(e);
		}
		if (wgtPath == null) {
			reportStatus(Messages.PreviewSimulatorActionDelegate_ErrInProject,
					Messages.PreviewSimulatorActionDelegate_PreviewLaunchFailed);
			return;
		}
		PreviewApp.startPreview(wgtPath, debugMode);
	}

	/**
	 * @return the location of .preview/.localpreview.wgt, or null when packaging failed
	 */
	private static String preparePreviewPackage(IProject project) throws CoreException {
		ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
		// A project without a known type, or a type without a packager, gives no package and so a
		// null result.
		IPackager packager = type == null ? null : type.getPackager();
		// The package is written under the project's file-system location with PREVIEW_PKG_NAME as
		// its name, and is moved to its final place below.
		IFile pkg = packager == null ? null : packager.packageProject(project,
				project.getLocation().toOSString(), ResMonitorRequestHandler.PREVIEW_PKG_NAME, false);
		if (pkg == null) {
			return null;
		}
		IFolder previewDir = project.getFolder(ResMonitorRequestHandler.PREVIEW_DIR);
		if (!previewDir.exists()) {
			previewDir.create(true, true, null);
		}
		// The exclude property is set on every preview, not only when the folder is created, so a
		// folder that already existed gets it too.
		previewDir.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());
		IFile preview = previewDir.getFile(ResMonitorRequestHandler.PREVIEW_WGT);
		// A package from an earlier preview is deleted first, because moving a resource onto an
		// existing one fails.
		if (preview.exists()) {
			preview.delete(true, null);
		}
		pkg.move(preview.getFullPath(), true, null);
		// The property is set again on the file at its final path.
		preview.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());
		// A file-system path, not a workspace path, because PreviewApp gets a plain location
		// string.
		return preview.getLocation().toOSString();
	}

	public void setPreviewResponse(IProject project, boolean result) {
	}

	/**
	 * Sends one status line to the listener, if one is set; source may be null.
	 */
	protected void reportStatus(String source, String description) {
		if (wrtStatListener == null) {
			return;
		}
		WRTStatus status = new WRTStatus();
		status.setStatusSource(source);
		status.setStatusDescription(description);
		wrtStatListener.emitStatus(status);
	}
}
