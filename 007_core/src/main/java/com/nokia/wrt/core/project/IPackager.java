package com.nokia.wrt.core.project;

import com.nokia.wrt.core.status.IWRTStatusListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Packages projects of one project type into a web app package (attribute packager).
 */
public interface IPackager {

	void setStatusListener(IWRTStatusListener listener);

	/**
	 * Packages the project into &lt;project&gt;/&lt;project name&gt;.wgt.
	 * @return the package, or null when packaging failed
	 */
	IFile packageProject(IProject project);

	/**
	 * @param destFolderPath folder that receives the package; its files are entered relative to it
	 * @param widgetPkgName package file name without the .wgt extension
	 * @param onlyIfStale true to keep an existing package that is newer than every packaged file
	 * @return the package, or null when packaging failed
	 */
	IFile packageProject(IProject project, String destFolderPath, String widgetPkgName,
			boolean onlyIfStale);
}
