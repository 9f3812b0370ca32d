/*
 * Initializer for the S40 library container: it gives the description text and creates an
 * S40LibraryContainer for the project and container path it is given.
 */
package com.nokia.wrt.jsdt.s40;

import com.nokia.wrt.jsdt.core.ContainerInitializer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;

public class S40ContainerInitializer extends
		ContainerInitializer {

	@Override
	public String getDescription() {
		return "Nokia S40 Library"; //$NON-NLS-1$
	}

	@Override
	protected IJsGlobalScopeContainer createLibraryContainer(
			IJavaScriptProject jsProject, final IPath containerPath) {
		return new S40LibraryContainer(jsProject, containerPath);
	}

}
