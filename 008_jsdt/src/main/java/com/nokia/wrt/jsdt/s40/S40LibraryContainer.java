/*
 * S40 library container whose two files, widget.js and mwl.js, come from a runtime-version folder
 * in this plug-in's bundle. The version is the second segment of the container path, and the 1.0
 * folder is used whenever S40Util rejects it.
 */
package com.nokia.wrt.jsdt.s40;

import com.nokia.wrt.jsdt.Activator;
import com.nokia.wrt.jsdt.core.LibraryContainer;
import com.nokia.wrt.s40.S40Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.osgi.framework.Bundle;

public class S40LibraryContainer extends LibraryContainer {

	public S40LibraryContainer(IJavaScriptProject jsProject, IPath runtimeContainerPath) {
		super(jsProject, runtimeContainerPath);
	}

	@Override
	protected String[] getEntries() {
		IPath path = getPath();
		// For the path com.nokia.wrt.s40/1.0, segment 1 is "1.0", which gives
		// /libraries/s40/1.0/widget.js and /libraries/s40/1.0/mwl.js.
		String runtimeVersion = path.segment(1);
		String first;
		String second;
		if(S40Util.isValidRuntimeVersion(runtimeVersion)){
			first = "/libraries/s40/" + runtimeVersion + "/widget.js"; //$NON-NLS-1$
			second = "/libraries/s40/" + runtimeVersion + "/mwl.js"; //$NON-NLS-1$			
		}else{
			first = "/libraries/s40/1.0/widget.js"; //$NON-NLS-1$
			second = "/libraries/s40/1.0/mwl.js"; //$NON-NLS-1$
		}
		return new String[] { first, second };
	}

	public String getDescription() {
			IPath path = getPath();
			String runtimeVersion = path.segment(1);
			boolean isValidVersion = S40Util.isValidRuntimeVersion(runtimeVersion);
			String name = "Nokia S40 Library"; //$NON-NLS-1$
			String version;
			// The version is shown in brackets only when it is valid, for example "Nokia S40
			// Library [1.0]"; otherwise the plain name is returned.
			if(isValidVersion){
				version = " ["; //$NON-NLS-1$
				version += runtimeVersion;
				version += ']';
				name += version;
			}
			return name;
	}


	@Override
	protected Bundle getBundle() {
		return Activator.getDefault().getBundle();
	}

}
