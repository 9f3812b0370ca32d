package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.deploy.UploadConstants;
import com.nokia.wrt.s40.S40Messages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Upload command: a full upload, then only the changes while the stored app still answers. */
class UploadTest {

	@BeforeAll
	static void servers() throws Exception {
		Fixture.startServers();
	}

	@Test
	void fullUploadThenIncrementalWithAChangedAndADeletedFile() throws Exception {
		// Extra files come as path and content pairs; these two scripts sit beside the config.xml,
		// index.html and icon.png that Fixture.project writes for every project.
		IProject project = Fixture.project("wamUpload", "dev@example.com", "js/old.js", "var old;", "js/keep.js", "var keep;");

		Fixture.upload(project);
		// The request log keeps lines from earlier uploads, so only its last line belongs to this
		// one.
		String first = last(Fixture.requests());
		assertTrue(first.startsWith("upload "), first);
		assertTrue(first.contains("js/old.js") && first.contains("js/keep.js") && first.contains("index.html"), first);
		String base = project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY);
		assertTrue(base.startsWith("http://" + Fixture.host + "/webapps/apps/"), base);
		assertEquals(Fixture.host, project.getPersistentProperty(UploadConstants.WAM_HOST_PROPERTY));
		assertTrue(project.getFolder(".upload").getFile("snapshot.wgt").exists());
		// storedApp takes the last segment of the base URL property as the app's folder name under
		// webapps/apps, the same id the update request must carry.
		Path stored = Fixture.storedApp(project);
		assertTrue(Files.exists(stored.resolve("js/old.js")));

		Fixture.write(project.getFile("index.html"), "<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n</head>\n<body>Changed</body>\n</html>\n");
		project.getFile("js/old.js").delete(true, null);
		Fixture.upload(project);

		List<String> requests = Fixture.requests();
		String second = last(requests);
		String id = stored.getFileName().toString();
		assertTrue(second.startsWith("update " + id + " files="), second);
		// The deleted list comes last on the log line, after the files= list.
		assertTrue(second.endsWith(" deleted=js/old.js"), second);
		// Only index.html changed, so the unchanged keep.js and icon.png must not be resent.
		assertTrue(second.contains("index.html") && !second.contains("keep.js") && !second.contains("icon.png"), second);
		assertTrue(Files.readString(stored.resolve("index.html")).contains("Changed"));
		assertFalse(Files.exists(stored.resolve("js/old.js")));
		assertTrue(Files.exists(stored.resolve("js/keep.js")));
		// An incremental update keeps the base URL the first upload stored.
		assertEquals(base, project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY));
	}

	@Test
	void fullUploadAgainWhenTheStoredStartPageNoLongerAnswers() throws Exception {
		IProject project = Fixture.project("wamGone", "dev@example.com");
		Fixture.upload(project);
		Path stored = Fixture.storedApp(project);
		// the server dropped the app: its start URL answers 404
		Files.walk(stored).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		Fixture.write(project.getFile("index.html"), "<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n</head>\n<body>Again</body>\n</html>\n");

		Fixture.upload(project);

		String again = last(Fixture.requests());
		assertTrue(again.startsWith("upload "), again);
		// icon.png did not change, so finding it in the request shows the whole project was sent
		// again, not only the changed index.html.
		assertTrue(again.contains("icon.png"), again);
		assertTrue(Files.readString(Fixture.storedApp(project).resolve("index.html")).contains("Again"));
	}

	@Test
	void uploadFromAnEditorAfterAnUploadFromTheTreeTakesTheEditorsProject() throws Exception {
		IProject fromTree = Fixture.project("wamFromTree", "dev@example.com");
		IProject inEditor = Fixture.project("wamInEditor", "dev@example.com");
		// An upload from the tree comes first, so the later upload must not fall back to that
		// project.
		Fixture.upload(fromTree);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IDE.openEditor(page, inEditor.getFile("index.html"), "org.eclipse.ui.DefaultTextEditor");
		try {
			// text selected in the editor: no structured selection
			Fixture.runAndWaitForJob(S40Messages.UploadJobName, () -> {
				IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
				IEvaluationContext context = handlers.createContextSnapshot(false);
				// ISelection has the single method isEmpty, so this lambda is a non-empty
				// selection that is not structured, leaving the handler only the active editor to
				// find a project from.
				context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, (ISelection) () -> false);
				handlers.executeCommandInContext(new ParameterizedCommand(PlatformUI.getWorkbench()
						.getService(ICommandService.class).getCommand("com.nokia.wrt.s40.upload"), null), null, context);
			}, 120000);
		} finally {
			// Closes without saving so the open editor does not carry over into later tests.
			page.closeAllEditors(false);
		}
		// The base URL property appears only after an upload, so its presence shows the editor's
		// project was the one sent.
		assertNotNull(inEditor.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY), "the editor's project was not uploaded");
	}

	/**
	 * An empty log gives an empty string, so the startsWith checks fail with the message instead
	 * of throwing.
	 */
	private static String last(List<String> lines) {
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}
}
