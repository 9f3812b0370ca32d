/*
 * Gives the S40 library container its icon in the UI: every container path, element and project
 * gets the same WRT 2.x library image from the shared Images instance.
 */
package com.nokia.wrt.jsdt.s40;

import com.nokia.wrt.jsdt.Images;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.internal.ui.IJsGlobalScopeContainerInitializerExtension;

public class S40ContainerUIInitializer implements IJsGlobalScopeContainerInitializerExtension {

	public ImageDescriptor getImage(IPath containerPath, String element, IJavaScriptProject project) {
		return Images.IMAGES.getWRT2xLibraryImageDescriptor();
	}
}
