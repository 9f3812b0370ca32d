package com.nokia.wrt.core.project;

import com.nokia.wrt.core.status.IWRTStatusListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Previews projects of one project type (attribute previewHandler).
 */
public interface IPreviewHandler {

	void setStatusListener(IWRTStatusListener listener);

	void setDebugMode(boolean debug);

	void handlePreview(IProject project, IProgressMonitor monitor);

	/**
	 * Called when the previewer answers a preview request of the project.
	 */
	void setPreviewResponse(IProject project, boolean result);
}
