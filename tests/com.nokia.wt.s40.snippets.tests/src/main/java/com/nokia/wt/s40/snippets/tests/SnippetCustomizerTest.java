/*
 * Exercises the snippets view's Customize dialog in two tests. One adds an item with a name and a
 * template, then checks it in the saved snippets.xml and in the manager's reset definitions. The
 * other exports the category to a zip, deletes one of its resource files, and imports the zip
 * again. It then checks that the file comes back, that the archive is no longer held open, and
 * that the Button item has one resource. customize queues the steps with asyncExec ahead of the
 * Ui.run call and records any failure thrown inside them. It then rethrows that failure once
 * Ui.run returns.
 */
package com.nokia.wt.s40.snippets.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.SnippetsMessages;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;
import org.junit.jupiter.api.Test;

import com.nokia.wt.s40.snippets.Messages;
import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.model.S40SnippetManager;
import com.nokia.wt.s40.snippets.internal.palette.S40ModelFactoryForUser;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;
import com.nokia.wt.s40.snippets.internal.ui.S40SnippetsView;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetInsertionUtil;

/** The view's Customize dialog: new items, export and import. */
class SnippetCustomizerTest {

	/**
	 * Unlike Runnable, a step may throw checked exceptions, so anything thrown inside the dialog
	 * reaches customize's catch.
	 */
	interface Step {
		void run(Shell dialog) throws Exception;
	}

	@Test
	void aNewItemIsSavedAndReadBack() throws Exception {
		customize(dialog -> {
			Tree tree = Ui.find(dialog, Tree.class, t -> true).get(0);
			Ui.select(tree, Ui.item(tree, "Series 40")); //$NON-NLS-1$
			newItem(dialog);
			Ui.waitUntil(() -> !Ui.find(dialog, Label.class, l -> Messages.S40VariableItemEditor_template.equals(l.getText()) && l.isVisible()).isEmpty());
			textAfter(dialog, PaletteMessages.NAME_LABEL).setText("Greeting"); //$NON-NLS-1$
			// The $$greeting$$ marker is stored as typed, and both reads below compare it
			// verbatim.
			textAfter(dialog, Messages.S40VariableItemEditor_template).setText("<p id=\"$$greeting$$\">Hello</p>"); //$NON-NLS-1$
			press(dialog, IDialogConstants.OK_LABEL);
		});

		// Loads the file the dialog saved, independent of the manager. The reset then makes the
		// manager read its definitions again, and both must hold the item with the same content
		// and a provider.
		SnippetDefinitions saved = S40ModelFactoryForUser.getInstance()
				.load(S40SnippetInsertionUtil.getSnippetConfigLocation() + "/snippets.xml"); //$NON-NLS-1$
		S40SnippetManager.getInstance().resetDefinitions();
		for (SnippetDefinitions definitions : new SnippetDefinitions[] {saved, S40SnippetManager.getInstance().getDefinitions()}) {
			// The category is looked up by its id, and the item by its label.
			S40SnippetPaletteItem item = (S40SnippetPaletteItem) find((SnippetPaletteDrawer) definitions.getCategory("series40"), "Greeting"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("<p id=\"$$greeting$$\">Hello</p>", item.getContentString()); //$NON-NLS-1$
			assertNotNull(item.getProvider());
		}
	}

	@Test
	void anExportedCategoryIsImportedWithItsResource() throws Exception {
		// A new temporary directory means no earlier zip of that name exists there.
		File zip = new File(Files.createTempDirectory("snippets").toFile(), "series40.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		File css = new File(S40SnippetInsertionUtil.getSnippetConfigLocation(), "series40/button/button.css"); //$NON-NLS-1$
		// The stylesheet's content is read before the steps so the imported copy can be compared
		// with it.
		String style = Files.readString(css.toPath());
		customize(dialog -> {
			Tree tree = Ui.find(dialog, Tree.class, t -> true).get(0);
			Ui.select(tree, Ui.item(tree, "Series 40")); //$NON-NLS-1$
			Ui.answerFileDialog(true, zip.getPath());
			Ui.run(dialog, SnippetsMessages.SnippetCustomizerDialog_1);
			// After export, the archive must hold snippets.xml at its root and the resource under
			// button/. try-with-resources closes it before import, so the open-file check later
			// sees only what the import left open.
			try (ZipFile archive = new ZipFile(zip)) {
				assertNotNull(archive.getEntry("snippets.xml")); //$NON-NLS-1$
				assertNotNull(archive.getEntry("button/button.css")); //$NON-NLS-1$
			}
			// Deleting the file leaves the imported archive as the only source of its content.
			css.delete();
			Ui.answerFileDialog(false, zip.getPath());
			Ui.confirmWhenOpen(SnippetsMessages.SnippetCustomizerDialog_2);
			Ui.run(dialog, SnippetsMessages.SnippetCustomizerDialog_0);
			press(dialog, IDialogConstants.OK_LABEL);
		});

		assertEquals(style, Files.readString(css.toPath()));
		// the imported archive is closed again
		assertFalse(openFiles().contains(zip.getCanonicalPath() + "\n"), openFiles());
		S40SnippetManager.getInstance().resetDefinitions();
		S40SnippetPaletteItem button = (S40SnippetPaletteItem) find(
				(SnippetPaletteDrawer) S40SnippetManager.getInstance().getDefinitions().getCategory("series40"), "Button"); //$NON-NLS-1$ //$NON-NLS-2$
		ISnippetResource[] resources = button.getResources();
		assertEquals(1, resources.length);
		assertEquals("button.css", resources[0].getResName()); //$NON-NLS-1$
	}

	/** Opens the dialog with the view's Customize action and runs the steps in it. */
	private static void customize(Step steps) throws Exception {
		IViewPart view = Ui.page().showView(S40SnippetsView.ID);
		Display display = Display.getCurrent();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// The steps run later from the display's event loop, not inline. Closing the dialog on
		// failure keeps it from staying open with its steps unfinished.
		display.asyncExec(() -> {
			Shell dialog = null;
			try {
				dialog = Ui.shell(PaletteMessages.CUSTOMIZE_DIALOG_TITLE);
				steps.run(dialog);
			} catch (Throwable t) {
				failure.set(t);
				if (dialog != null)
					dialog.close();
			}
		});
		Ui.run(view.getSite().getShell(), Messages.S40SnippetsView_customize);
		if (failure.get() != null)
			throw new AssertionError(failure.get());
	}

	/** The files this process holds open, one a line. */
	private static String openFiles() {
		// Each entry of /proc/self/fd is a link to an open file, and getCanonicalPath resolves it
		// to the file's path. This relies on the Linux /proc file system.
		StringBuilder open = new StringBuilder();
		for (File fd : new File("/proc/self/fd").listFiles()) { //$NON-NLS-1$
			try {
				open.append(fd.getCanonicalPath()).append('\n');
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return open.toString();
	}

	/** New > Item in the dialog's tool bar. */
	private static void newItem(Shell dialog) throws InterruptedException {
		// Tools without an action, or whose action has no menu creator, are skipped. The first
		// drop-down whose menu holds the New Item entry is used, and an AssertionError follows if
		// none does.
		for (ToolBar bar : Ui.find(dialog, ToolBar.class, b -> true)) {
			for (ToolItem tool : bar.getItems()) {
				IAction action = Ui.action(tool);
				if (action == null || action.getMenuCreator() == null)
					continue;
				// the dialog updates its actions once the tree's selection has settled
				Ui.waitUntil(action::isEnabled);
				Menu menu = action.getMenuCreator().getMenu(bar);
				// The Show event is sent by hand so listeners that fill the menu on show run
				// before its items are read.
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems()) {
					if (SnippetsMessages.New_Item_Title.equals(item.getText())) {
						item.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no New > Item"); //$NON-NLS-1$
	}

	private static Text textAfter(Shell dialog, String label) {
		// the dialog keeps the pages of entries shown before, hidden
		for (Label l : Ui.find(dialog, Label.class, l -> label.equals(l.getText()) && l.isVisible())) {
			// The field is the label's next sibling in the same parent, for the first visible
			// matching label that has a Text right after it.
			Object[] siblings = l.getParent().getChildren();
			for (int i = 0; i < siblings.length - 1; i++) {
				if (siblings[i] == l && siblings[i + 1] instanceof Text)
					return (Text) siblings[i + 1];
			}
		}
		throw new AssertionError("no field " + label); //$NON-NLS-1$
	}

	private static void press(Shell dialog, String button) {
		// Fires Selection on the first button with that text. get(0) throws when no button
		// matches.
		Ui.find(dialog, Button.class, b -> button.equals(b.getText())).get(0).notifyListeners(SWT.Selection, new Event());
	}

	private static PaletteEntry find(SnippetPaletteDrawer drawer, String label) {
		// Returns the first child whose label matches and throws otherwise, so callers need no
		// null check.
		for (Object child : drawer.getChildren()) {
			if (label.equals(((PaletteEntry) child).getLabel()))
				return (PaletteEntry) child;
		}
		throw new AssertionError("no item " + label); //$NON-NLS-1$
	}
}
