/*
 * Drives the add-on libraries command on freshly created web app projects. It checks what gets
 * copied under lib, what gets recorded in the metadata file under .settings, and how the wizard
 * labels libraries on later runs. runLibraryWizard arms a display timer that finds the wizard
 * dialog, records each table row's label and image, and checks or unchecks every row. The timer
 * then presses OK or closes the dialog, while the command runs with the project in a named context
 * variable. The static images list is shared with that timer and cleared at the start of each run,
 * so each test sees only its own run's images.
 */
package com.nokia.wrt.addon.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.addon.library.LibraryWizardPage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

/** The "Add Add-on Libraries..." command on a web app project. */
class AddonLibrariesTest {

	/**
	 * Project-relative path of the file the wizard writes; the tests search it for addon elements
	 * and their pluginId, directory and version attributes.
	 */
	private static final String METADATA = ".settings/com.nokia.wrt.addon.libraries.xml";

	/** The images of the libraries in the last wizard run. */
	private static final List<Image> images = new ArrayList<Image>();

	@Test
	void copiesAndRecordsTheCheckedLibrariesAndShowsThemIncludedNextTime() throws Exception {
		IProject project = webAppProject("addonApp");

		// First run: labels have a two-space indent and no suffix, since nothing is installed yet.
		List<String> first = runLibraryWizard(project, true);

		assertTrue(first.containsAll(Arrays.asList("  In-App Analytics", "  Test Library")), first.toString());
		assertTrue(project.getFile("lib/iaa/iaa.js").exists());
		assertTrue(project.getFile("lib/testlib/sub/b.js").exists());
		String metadata = Ui.read(project, METADATA);
		assertTrue(metadata.contains("pluginId=\"com.nokia.wrt.analytics.library\"")
				&& metadata.contains("directory=\"testlib\"") && metadata.contains("version=\"2.0\""), metadata);
		assertTrue(Arrays.stream(JavaScriptCore.create(project).getRawIncludepath())
				.anyMatch(e -> e.getPath().toString().equals("org.eclipse.wst.jsdt.launching.baseBrowserLibrary")));

		// The second run cancels, so it only reads labels; both libraries now carry the (Included)
		// suffix.
		List<String> second = runLibraryWizard(project, false);
		assertTrue(second.containsAll(Arrays.asList("  In-App Analytics (Included)", "  Test Library (Included)")),
				second.toString());
	}

	@Test
	void metadataFollowsTheLibraryFilesOfTheProject() throws Exception {
		IProject project = webAppProject("reconcileApp");
		runLibraryWizard(project, true);
		// Editing a file of iaa and deleting the whole testlib folder lead to different outcomes.
		// iaa shows as Modified, Replace and stays recorded, while testlib goes back to a plain
		// label and leaves the metadata.
		project.getFile("lib/iaa/iaa.js").setContents(
				new ByteArrayInputStream("// changed".getBytes(StandardCharsets.UTF_8)), true, false, null);
		project.getFolder("lib/testlib").delete(true, null);

		List<String> labels = runLibraryWizard(project, false);

		assertTrue(labels.containsAll(Arrays.asList("  In-App Analytics (Modified, Replace)", "  Test Library")),
				labels.toString());
		String metadata = Ui.read(project, METADATA);
		assertFalse(metadata.contains("testlib"), metadata);
		assertTrue(metadata.contains("directory=\"iaa\""), metadata);
	}

	@Test
	void partlyPresentLibraryStaysRecordedAsModified() throws Exception {
		IProject project = webAppProject("partlyApp");
		runLibraryWizard(project, true);
		// Removing only one file of testlib, unlike deleting its folder in the test above, keeps
		// the library recorded and labels it Modified, Replace.
		project.getFile("lib/testlib/sub/b.js").delete(true, null);

		List<String> labels = runLibraryWizard(project, false);

		assertTrue(labels.contains("  Test Library (Modified, Replace)"), labels.toString());
		assertTrue(Ui.read(project, METADATA).contains("directory=\"testlib\""));
	}

	@Test
	void theEditorMenuAddsLibrariesToTheEditedFilesProject() throws Exception {
		IProject project = webAppProject("editedApp");
		IFile page = project.getFile("index.html");
		page.create(new ByteArrayInputStream(new byte[0]), true, null);

		// Hands the project to the command as the editor input of one of its files, through
		// activeMenuEditorInput, instead of through the selection.
		runLibraryWizard(project, true, "activeMenuEditorInput", new FileEditorInput(page));

		assertTrue(project.getFile("lib/iaa/iaa.js").exists());
	}

	@Test
	void libraryImagesAreReleasedWithTheWizard() throws Exception {
		// A cancelled run still collects images from the table rows, and every one of them must be
		// disposed once the dialog has closed.
		runLibraryWizard(webAppProject("imagesApp"), false);

		assertFalse(images.isEmpty());
		assertTrue(images.stream().allMatch(Image::isDisposed));
	}

	/**
	 * Deletes any project left by an earlier run, then creates and opens one with the WRT nature
	 * and the JavaScript nature.
	 */
	private static IProject webAppProject(String name) throws Exception {
		Ui.delete(name);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setNatureIds(new String[] { "com.nokia.wrt.WrtProjectNature", JavaScriptCore.NATURE_ID });
		project.create(description, null);
		project.open(null);
		return project;
	}

	/**
	 * Runs the command on the project and, in the wizard it opens, records the labels, then checks
	 * every library and presses OK (add) or presses Cancel.
	 */
	private static List<String> runLibraryWizard(IProject project, boolean add) throws Exception {
		return runLibraryWizard(project, add, "selection", new StructuredSelection(project));
	}

	/** The same, with the project given to the command by the context variable named. */
	private static List<String> runLibraryWizard(IProject project, boolean add, String variable, Object value)
			throws Exception {
		List<String> labels = new ArrayList<String>();
		images.clear();
		boolean[] done = { false };
		Display display = Display.getCurrent();
		// Deadline for the timer's polling: after 60 s it stops re-arming, done stays false, and
		// the wait below fails with no library wizard.
		long end = System.currentTimeMillis() + 60000;
		// the dialog runs its own event loop: act on it from a timer
		display.timerExec(100, new Runnable() {
			// Re-arms itself every 100 ms until libraryDialog returns the wizard. The command call
			// below does not return while the dialog is open, so the timer fires from inside the
			// dialog's event loop.
			public void run() {
				WizardDialog dialog = libraryDialog();
				if (dialog == null) {
					if (System.currentTimeMillis() < end) {
						display.timerExec(100, this);
					}
					return;
				}
				// The first table on the current page holds one row per library, and each row's
				// text is the label returned to the test.
				Table table = Ui.find(dialog.getCurrentPage().getControl(), Table.class, t -> true).get(0);
				for (TableItem item : table.getItems()) {
					labels.add(item.getText());
					if (item.getImage() != null) {
						images.add(item.getImage());
					}
					item.setChecked(add);
				}
				if (add) {
					// as the user does: OK runs performFinish and closes without performCancel
					Ui.select(Ui.find(dialog.getShell(), Button.class,
							b -> IDialogConstants.OK_LABEL.equals(b.getText())).get(0));
				} else {
					// Cancel: close() runs performCancel
					dialog.close();
				}
				// Set only after the dialog has been handled, so a run in which the wizard never
				// appeared leaves it false.
				done[0] = true;
			}
		});
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// A snapshot of the current context with only the named variable added, so the handler
		// gets the project either as the selection or as the editor input.
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(variable, value);
		// Returns once the handler is done; the dialog it opens is answered by the timer armed
		// above.
		handlers.executeCommandInContext(
				new ParameterizedCommand(commands.getCommand("com.nokia.wrt.addon.addLibraries"), null), null, context);
		assertTrue(Ui.waitUntil(() -> done[0]), "no library wizard");
		if (add) {
			// For an add run, polls until an addon element appears instead of reading the file
			// only once; readQuietly gives an empty string until the file exists.
			assertTrue(Ui.waitUntil(() -> Ui.readQuietly(project, METADATA).contains("<addon")), "nothing recorded");
		}
		return labels;
	}

	/**
	 * Looks through every shell of the display for one whose data is a WizardDialog currently
	 * showing a LibraryWizardPage; returns null until such a dialog is open.
	 */
	private static WizardDialog libraryDialog() {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof WizardDialog
					&& ((WizardDialog) shell.getData()).getCurrentPage() instanceof LibraryWizardPage) {
				return (WizardDialog) shell.getData();
			}
		}
		return null;
	}
}
