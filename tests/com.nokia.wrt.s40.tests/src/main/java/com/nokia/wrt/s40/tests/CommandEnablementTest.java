/*
 * Creates or reopens a project without any S40 nature and checks that the local-preview and upload
 * commands refuse to run on it, and that the command-state variable then reads DISABLED.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

class CommandEnablementTest {

	@Test
	void previewAndUploadAreDisabledOutsideS40Projects() throws Exception {
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plainProject");
		// The project is created only when it is absent, so a rerun reuses it. open is still
		// called because an existing project may be closed.
		if (!plain.exists()) {
			plain.create(null);
		}
		plain.open(null);
		assertThrows(NotEnabledException.class, () -> S40Commands.execute("com.nokia.wrt.s40.localPreview", plain));
		assertThrows(NotEnabledException.class, () -> S40Commands.execute("com.nokia.wrt.s40.upload", plain));
		// waitFor runs the UI event loop for up to 5 seconds until the variable reads DISABLED.
		assertTrue(S40TestProjects.waitFor(() -> "DISABLED".equals(S40Commands.commandState()), 5000));
	}
}
