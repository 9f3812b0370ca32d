package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.chromium.debug.ui.internal.WRTLaunchShortcut;
import com.nokia.wrt.preview.Messages;
import com.nokia.wrt.s40.preview.S40WAMMessages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A preview whose upload the server refuses tells the user what the server's error code means. */
class WamErrorTest {

	@BeforeAll
	static void servers() throws Exception {
		Fixture.startServers();
	}

	@Test
	void aRefusedUploadReportsTheMessageOfTheServersErrorCode() throws Exception {
		IProject project = Fixture.project("wamDown", "dev@example.com");
		Path maintenance = Fixture.root.resolve("webapps/maintenance");
		Files.createDirectories(maintenance.getParent());
		Files.createFile(maintenance);
		// Counted before the launch; the same count afterwards shows the refused upload logged
		// nothing.
		int requests = Fixture.requests().size();
		try {
			ILaunchShortcut shortcut = new WRTLaunchShortcut();
			Fixture.runAndWaitForJob(Messages.PreviewSimulatorActionDelegate_JobName,
					() -> shortcut.launch(new StructuredSelection(project), ILaunchManager.RUN_MODE), 120000);
		} finally {
			Files.delete(maintenance);
		}

		String status = com.nokia.wrt.Activator.getDefault().getPreferenceStore()
				.getString("com.nokia.wrt.s40.lastUploadStatus");
		// The stored status must end with the WAM_22 message filled in with the project name.
		assertTrue(status.endsWith(MessageFormat.format(S40WAMMessages.WAM_22, "wamDown")), status);
		assertEquals(requests, Fixture.requests().size());
	}
}
