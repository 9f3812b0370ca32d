/*
 * Checks the one-time workspace migration run by WorkbenchHelper. After startup, the migrated flag
 * must be set and the XML grammar default must be Ignore. A forced rerun must rewrite the editor
 * ids in the workbench state file. That file sits in the workbench bundle's state location, and
 * removeStateFile deletes it after each test. The second test clears WORKSPACE_MIGRATED before
 * calling the migration, then writes the same content again to show that a further call leaves it
 * unchanged.
 */
package com.nokia.ide.rcp.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.ide.rcp.WorkbenchHelper;

class WorkspaceMigrationTest {

	/**
	 * Three editors: two whose ids start with com.aptana and one other. The test expects data.zzz
	 * to map to the default text editor, notes.txt to map to some registered editor outside
	 * com.aptana, and other.txt to be left as it is.
	 */
	private static final String STATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workbench><window><page><editors>"
			+ "<editor id=\"com.aptana.ide.editors.JSEditor\" name=\"notes.txt\"/>"
			+ "<editor id=\"com.aptana.ide.editors.HTMLEditor\" name=\"data.zzz\"/>"
			+ "<editor id=\"org.example.OtherEditor\" name=\"other.txt\"/>"
			+ "</editors></page></window></workbench>\n";

	/**
	 * The instance-scope node where the migration reads and writes the WORKSPACE_MIGRATED flag.
	 */
	private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.nokia.ide.rcp");

	/**
	 * The workbench.xml file under the org.eclipse.ui.workbench state location, which is the file
	 * the migration rewrites.
	 */
	private final File stateFile = Platform.getStateLocation(Platform.getBundle("org.eclipse.ui.workbench"))
			.append("workbench.xml").toFile();

	@AfterEach
	void removeStateFile() {
		// Runs after every test so a written state does not carry over; the result of delete is
		// ignored, so a missing file does no harm.
		stateFile.delete();
	}

	@Test
	void workbenchStartRunsTheMigrationAndSetsTheXmlGrammarDefault() throws Exception {
		Ui.awaitStartup();
		assertTrue(prefs.getBoolean("WORKSPACE_MIGRATED", false));
		assertEquals("Ignore", DefaultScope.INSTANCE.getNode("org.eclipse.wst.xml.core").get("indicateNoGrammar", null));
	}

	@Test
	void migrationRewritesAptanaEditorIdsOnce() throws Exception {
		Ui.awaitStartup();
		Files.writeString(stateFile.toPath(), STATE);
		// Clearing the flag is what makes the next call migrate again; without it the call would
		// leave the file alone, as the end of this test shows.
		prefs.putBoolean("WORKSPACE_MIGRATED", false);

		WorkbenchHelper.checkAndUpgradeWorkspaceforJSDT();

		Map<String, String> ids = editorIds();
		assertEquals("org.eclipse.ui.DefaultTextEditor", ids.get("data.zzz"));
		assertEquals("org.example.OtherEditor", ids.get("other.txt"));
		assertTrue(!ids.get("notes.txt").startsWith("com.aptana"), ids.toString());
		// The rewritten id is not fixed; it only has to name an editor that the editor registry
		// knows.
		assertNotNull(PlatformUI.getWorkbench().getEditorRegistry().findEditor(ids.get("notes.txt")));
		assertTrue(prefs.getBoolean("WORKSPACE_MIGRATED", false));

		// once per workspace: a later call leaves the state file alone
		Files.writeString(stateFile.toPath(), STATE);
		WorkbenchHelper.checkAndUpgradeWorkspaceforJSDT();
		// Exact string equality proves the second call did not touch the file at all, not even to
		// reformat the XML.
		assertEquals(STATE, Files.readString(stateFile.toPath()));
	}

	/**
	 * Maps each editor's name attribute to its id attribute, read from window/page/editors in the
	 * state file; if two editors share a name, the last id read wins.
	 */
	private Map<String, String> editorIds() throws Exception {
		Map<String, String> ids = new HashMap<>();
		try (FileReader reader = new FileReader(stateFile)) {
			IMemento root = XMLMemento.createReadRoot(reader);
			for (IMemento editor : root.getChild("window").getChild("page").getChild("editors").getChildren("editor"))
				ids.put(editor.getString("name"), editor.getString("id"));
		}
		return ids;
	}
}
