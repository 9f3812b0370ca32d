package com.nokia.wrt.util;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

public class UIUtil {

	/**
	 * The project of the file in the active editor, when an editor is the active part; else null.
	 * Null also off the UI thread.
	 */
	public static IProject getProjectFromEditorInput() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		if (!(part instanceof IEditorPart)) {
			return null;
		}
		IResource resource = ResourceUtil.getResource(((IEditorPart) part).getEditorInput());
		return resource == null ? null : resource.getProject();
	}

	/**
	 * Asks whether to save the editors with unsaved changes in the given projects, and saves them.
	 */
	public static void checkEditorUnSavedFiles(List<IProject> projects) {
		if (!projects.isEmpty()) {
			IDE.saveAllEditors(projects.toArray(new IResource[projects.size()]), true);
		}
	}
}
