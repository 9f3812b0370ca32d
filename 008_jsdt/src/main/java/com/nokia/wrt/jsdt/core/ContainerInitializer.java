package com.nokia.wrt.jsdt.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer;
import org.eclipse.wst.jsdt.core.compiler.libraries.LibraryLocation;

/**
 * Initializer of library containers whose entries are files shipped in a bundle: the base
 * initialize() binds the container that createLibraryContainer makes for each project and path.
 */
public abstract class ContainerInitializer extends JsGlobalScopeContainerInitializer {

	@Override
	protected IJsGlobalScopeContainer getContainer(IPath containerPath, IJavaScriptProject project) {
		return createLibraryContainer(project, containerPath);
	}

	/**
	 * The entries come from the containers, not from a system library location.
	 */
	public LibraryLocation getLibraryLocation() {
		return null;
	}

	protected abstract IJsGlobalScopeContainer createLibraryContainer(IJavaScriptProject jsProject,
			IPath containerPath);
}
