/*
 * Creates S40 widget projects in the workspace. createProject gets a handle for the name and
 * passes it to the inherited create together with the location. This class supplies the S40 nature
 * and a JavaScript include path container. For example, with runtime versions {"1.0", "2.0"} the
 * container is com.nokia.wrt.s40/2.0.
 */
package com.nokia.wrt.s40.project;

import com.nokia.wrt.core.project.IProjectCreationDelegate;
import com.nokia.wrt.core.project.WrtProject;
import com.nokia.wrt.s40.S40Util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

public class S40Project extends WrtProject implements IProjectCreationDelegate {
	/*
	 * Associate projectnature ids with the project
	 */
	private static final String[] WIDGET_PROJECT_NATURE_IDS = { "com.nokia.wrt.s40.S40ProjectNature" };

	public IProject createProject(String name, String location)
			throws CoreException {
		// getProject only returns a handle. The project exists once create has run.
		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(name);
		create(projectHandle, name, location);
		return projectHandle;
	}

	@Override
	protected String[] getProjNatures() {
		// The shared static array itself is returned, so a caller that changes it changes the
		// natures for every project.
		return WIDGET_PROJECT_NATURE_IDS;
	}

	@Override
	protected IIncludePathEntry[] getRuntimeEntries(IJavaScriptProject jsProject) {
		// The last entry is taken as the newest runtime. The fallback "1.0" applies when the
		// list is null or empty.
		String[] rVersions = S40Util.getRuntimeVersions();
		String version = "1.0";
		if (rVersions != null && rVersions.length > 0)
			// get the latest version
			version = rVersions[rVersions.length - 1];

		return new IIncludePathEntry[] { JavaScriptCore
				.newContainerEntry(new Path("com.nokia.wrt.s40/" + version)) };
	}
}
