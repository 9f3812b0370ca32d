/*
 * Runs the local-preview command on a fresh project's index.html and follows its effects in order:
 * the command-state variable becomes ENABLED, the log named by WRT_SIM_LOG gets a line showing the
 * project's .preview/.localpreview.wgt, that file exists, and
 * S40PreviewHandler.previewRequestComplete turns true.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.s40.preview.S40PreviewHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class LocalPreviewTest {

	@Test
	void localPreviewShowsThePackageInTheSimulator() throws Exception {
		IProject project = S40TestProjects.create("s40Preview");
		// WRT_SIM_LOG must be set, since Paths.get throws on null. The old log is deleted so that
		// only lines from this run are found.
		Path log = Paths.get(System.getenv("WRT_SIM_LOG"));
		Files.deleteIfExists(log);

		S40Commands.execute("com.nokia.wrt.s40.localPreview", project.getFile("index.html"));
		assertTrue(S40TestProjects.waitFor(() -> "ENABLED".equals(S40Commands.commandState()), 5000));

		String[] shown = new String[1];
		// The lambda stores the line it found in the array slot. waitFor's boolean is ignored, and
		// the assertNotNull below reports a timeout.
		S40TestProjects.waitFor(() -> (shown[0] = shownLine(log)) != null, 60000);
		assertNotNull(shown[0], "the simulator stand-in showed nothing");
		assertTrue(shown[0].contains(".preview/.localpreview.wgt"), shown[0]);
		assertTrue(project.getFolder(".preview").getFile(".localpreview.wgt").exists());
		// the simulator's LocalPreview answer releases the one-pending-preview guard
		assertTrue(S40TestProjects.waitFor(() -> S40PreviewHandler.previewRequestComplete, 20000));
	}

	/**
	 * Returns the first log line that shows the project s40Preview. It returns null while the log
	 * is missing or cannot be read yet, so the caller keeps polling.
	 */
	private static String shownLine(Path log) {
		try {
			if (Files.exists(log)) {
				for (String line : Files.readAllLines(log)) {
					if (line.contains("showing 's40Preview'")) {
						return line;
					}
				}
			}
		} catch (java.io.IOException e) {
			// not written yet
		}
		return null;
	}
}
