// Stand-in for JSDT UI's IJsGlobalScopeContainerInitializerExtension: the UI side of an include path container
// (extension point org.eclipse.wst.jsdt.ui.JsGlobalScopeUIInitializer).
package org.eclipse.wst.jsdt.internal.ui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;

public interface IJsGlobalScopeContainerInitializerExtension {

	/** The icon of the container (or of one of its elements) in a project. */
	ImageDescriptor getImage(IPath containerPath, String element, IJavaScriptProject project);
}
