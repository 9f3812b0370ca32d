package com.nokia.ide.rcp;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the platform log file in the default text editor.
 */
public class ViewErrorLogHandler extends AbstractHandler {
	/**
	 * The constructor.
	 */
	public ViewErrorLogHandler() {}

	/**
	 * The log lives outside the workspace, so it is opened through a local file store. A
	 * PartInitException is passed on to the command framework, which logs it.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IPath logPath = Platform.getLogFileLocation();
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(logPath);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			IEditorInput input = new FileStoreEditorInput(fileStore);
			IDE.openEditor(page, input, "org.eclipse.ui.DefaultTextEditor");
		} catch (PartInitException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}
}
