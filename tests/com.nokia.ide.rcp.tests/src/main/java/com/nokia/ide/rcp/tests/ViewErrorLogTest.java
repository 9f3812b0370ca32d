/*
 * Checks that the view error log command opens the workspace log in the default text editor. It
 * writes a unique info entry, waits for it in the log file, runs the command and looks for the
 * entry in the active editor's document.
 */
package com.nokia.ide.rcp.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

class ViewErrorLogTest {

	@Test
	void viewErrorLogOpensTheWorkspaceLogInTheTextEditor() throws Exception {
		// The nanoTime suffix keeps entries from earlier runs from matching.
		String entry = "view error log test " + System.nanoTime();
		ILog.of(getClass()).info(entry);
		Path log = Platform.getLogFileLocation().toFile().toPath();
		// Waits up to 20 s for the entry; a read error counts as not there yet.
		Ui.waitFor(() -> {
			try {
				return Files.readString(log).contains(entry);
			} catch (Exception e) {
				return false;
			}
		}, 20000);

		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.nokia.ide.rcp.viewErrorLog", null);

		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals("org.eclipse.ui.DefaultTextEditor", editor.getSite().getId());
		ITextEditor textEditor = (ITextEditor) editor;
		assertTrue(textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()).get().contains(entry));
		// the log keeps growing: an open editor on it would ask "File Changed" in later tests
		editor.getSite().getPage().closeEditor(editor, false);
	}
}
