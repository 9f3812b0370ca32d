/*
 * Handles a simulator Response message. For method LocalPreview, the webapp path is mapped to a
 * workspace file, and that file's project type preview handler is told that the preview responded.
 */
package com.nokia.wrt.wdesimchannel;

import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.json.simple.JSONObject;

public class ResponseHandler extends SimRequest {

	@Override
	public void handleRequest(JSONObject request) {
		String method = (String) request.get("method");
		JSONObject params = (JSONObject) request.get("params");
		// Read before the method check, so every message of this type must carry params, even one
		// that is not LocalPreview.
		String path = (String) params.get("webapp");

		if ("LocalPreview".equals(method)) {
			IFile wgtFile = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(new Path(path));
			if (wgtFile == null)
				return;
			IProject project = wgtFile.getProject();
			ProjectType projType = ProjectTypeRepository.getInstance()
					.getProjecType(project);
			IPreviewHandler previewHandler = projType.getPreviewHandler();
			previewHandler.setPreviewResponse(project, true);
		}
	}
}
