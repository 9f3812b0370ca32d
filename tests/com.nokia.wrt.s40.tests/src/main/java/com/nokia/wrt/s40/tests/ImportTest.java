/*
 * Runs the Web App import wizard on source folders and on a .wgt archive, then checks the S40
 * project it makes. The copied start page loses the mwl-1.0.js script element and the script file,
 * while the user's source keeps both. config.xml keeps the package's own Short Name, or gets the
 * one the wizard pre-fills when the package has none. Each test builds its input in a fresh
 * temporary directory and hands the config.xml or .wgt to runImport. runImport drives the wizard's
 * import page and the project page that the S40 handler adds, then waits until the files appear in
 * the workspace.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.wizards.ImportWidgetProjectWizard;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class ImportTest {

	/**
	 * A start page whose head references mwl-1.0.js with the same src attribute that PackagerTest
	 * finds in packaged start pages.
	 */
	private static final String INJECTED_INDEX = "<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n"
			+ "<script type=\"text/javascript\" src=\"mwl-1.0.js\"></script>\n</head>\n<body>Hello</body>\n</html>\n";

	@Test
	void importFromConfigXmlRemovesTheMwlInjectionFromTheCopyOnly() throws Exception {
		// The folder gets the same name that runImport then uses to look up the project. It sits
		// in a fresh temporary directory, so runs never share input.
		Path source = Files.createTempDirectory("s40src").resolve("importedApp");
		Files.createDirectories(source);
		Files.writeString(source.resolve("config.xml"), S40TestProjects.config("Imported App", "version=\"1.2\"", ""));
		Files.writeString(source.resolve("index.html"), INJECTED_INDEX);
		Files.writeString(source.resolve("mwl-1.0.js"), "// mwl");
		Files.writeString(source.resolve("icon.png"), "png");

		// runImport is given config.xml itself, not the folder, as the file to import.
		IProject project = runImport(source.resolve("config.xml").toFile(), "importedApp");

		// Only the workspace copy loses the script file. The checks below confirm that the user's
		// source folder still has it.
		assertFalse(project.getFile("mwl-1.0.js").exists());
		String index = Files.readString(project.getFile("index.html").getLocation().toFile().toPath());
		assertFalse(index.contains("mwl-1.0.js"), index);
		String config = Files.readString(project.getFile("config.xml").getLocation().toFile().toPath());
		// The name and the version attribute from the source config.xml must survive the import.
		assertTrue(config.contains("Imported App") && config.contains("1.2"), config);
		// the user's files keep the injection
		assertTrue(Files.readString(source.resolve("index.html")).contains("mwl-1.0.js"));
		assertTrue(Files.exists(source.resolve("mwl-1.0.js")));
	}

	@Test
	void importKeepsWhatTheUserAddedToAGeneratedHead() throws Exception {
		Path source = Files.createTempDirectory("s40src").resolve("generatedHead");
		Files.createDirectories(source);
		Files.writeString(source.resolve("config.xml"), S40TestProjects.config("Generated Head", "version=\"1.0\"", ""));
		// The head opens with the MwlScriptComment marker inside an HTML comment, followed at once
		// by the script element, and then the user's own title. The import must drop the script
		// but keep the title.
		Files.writeString(source.resolve("index.html"), "<!DOCTYPE html>\n<html>\n<head><!--" + S40Messages.MwlScriptComment
				+ "--><script type=\"text/javascript\" src=\"mwl-1.0.js\"></script>\n<title>Mine</title>\n</head>\n<body>Hello</body>\n</html>\n");
		Files.writeString(source.resolve("icon.png"), "png");

		IProject project = runImport(source.resolve("config.xml").toFile(), "generatedHead");

		String index = Files.readString(project.getFile("index.html").getLocation().toFile().toPath());
		assertFalse(index.contains("mwl-1.0.js"), index);
		assertTrue(index.contains("<title>Mine</title>"), index);
	}

	@Test
	void importFromWgtCreatesTheProjectWithThePagesShortName() throws Exception {
		File wgt = Files.createTempDirectory("s40wgt").resolve("wgtApp.wgt").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
			// Removing the short attribute leaves the package without a Short Name. The value the
			// wizard proposes must then appear in config.xml, as asserted below.
			String config = S40TestProjects.config("Wgt App", "version=\"1.0\"", "").replace(" short=\"Wgt App\"", "");
			String[][] files = { { "config.xml", config },
					{ "index.html", S40TestProjects.INDEX }, { "icon.png", "png" } };
			for (String[] f : files) {
				// Each entry is written as UTF-8 text and closed before the next one is started.
				zip.putNextEntry(new ZipEntry(f[0]));
				zip.write(f[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}

		IProject project = runImport(wgt, "wgtApp");

		assertTrue(project.getFile("index.html").exists());
		assertTrue(project.getFile("icon.png").exists());
		// the proposed Short Name reaches config.xml, which then has no problem
		String config = Files.readString(project.getFile("config.xml").getLocation().toFile().toPath());
		assertTrue(config.contains("<name short=\"Wgt App\">"), config);
		// findMarkers with depth 0 looks only at config.xml itself, and includeSubtypes true
		// counts every kind of problem marker, so a count of zero means the file validated
		// cleanly.
		assertEquals(0, project.getFile("config.xml").findMarkers(IMarker.PROBLEM, true, 0).length);
	}

	@Test
	void importKeepsThePackagesOwnShortName() throws Exception {
		Path source = Files.createTempDirectory("s40src").resolve("bareHead");
		Files.createDirectories(source);
		Files.writeString(source.resolve("config.xml"), S40TestProjects.config("Bare Head App", "version=\"1.0\"", "")
				.replace("short=\"Bare Head App\"", "short=\"Bare\""));
		Files.writeString(source.resolve("index.html"), S40TestProjects.INDEX);
		Files.writeString(source.resolve("icon.png"), "png");

		IProject project = runImport(source.resolve("config.xml").toFile(), "bareHead");

		String config = Files.readString(project.getFile("config.xml").getLocation().toFile().toPath());
		assertTrue(config.contains("<name short=\"Bare\">Bare Head App</name>"), config);
	}

	/** File > Import > Web App: choose the file, keep the proposed project, Finish. */
	private static IProject runImport(File file, String projectName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		// A project left over from an earlier run is deleted with its contents and forced, so the
		// import can create it afresh.
		if (project.exists()) {
			project.delete(true, true, null);
		}
		// The wizard is found through the import wizard registry by its id, as File > Import finds
		// it, then created and initialised with an empty selection.
		ImportWidgetProjectWizard wizard = (ImportWidgetProjectWizard) PlatformUI.getWorkbench()
				.getImportWizardRegistry().findWizard("com.nokia.wrt.wizards.ImportWidgetProjectWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create builds the dialog's shell and pages without opening it, so no modal loop blocks
		// the test and the pages can be driven directly.
		dialog.create();
		try {
			// Handing the file path to the import page is what makes the S40 handler add its
			// new-project page, which is asserted next.
			wizard.getImportWidgetPage().checkImport(file.getAbsolutePath());
			assertNotNull(wizard.getNewProjectPage(), "the S40 import handler added no project page");
			dialog.showPage(wizard.getNewProjectPage());
			// the pre-filled page (Short Name included) lets the user finish at once
			assertTrue(wizard.canFinish(), wizard.getNewProjectPage().getErrorMessage());
			assertTrue(wizard.performFinish());
			// as Finish does: the import runs once the dialog is closed
			dialog.close();
			final IProject created = project;
			// The import runs after the dialog closes, so the test runs the event loop for up to
			// 30 seconds until both files exist.
			assertTrue(S40TestProjects.waitFor(() -> created.getFile("config.xml").exists()
					&& created.getFile("index.html").exists(), 30000), "nothing imported");
			// handleImport and the validation run from one queued UI runnable: let it finish
			S40TestProjects.waitFor(() -> false, 500);
			// The S40 nature shows that the project was created by the S40 import and not as a
			// plain web project.
			assertTrue(project.hasNature("com.nokia.wrt.s40.S40ProjectNature"));
			return project;
		} finally {
			// Closes the dialog also when an assertion above fails. On the normal path it repeats
			// the earlier close.
			dialog.close();
		}
	}
}
