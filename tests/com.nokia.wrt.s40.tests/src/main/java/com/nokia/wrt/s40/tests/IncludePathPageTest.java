/*
 * Opens the JavaScript Include Path property page for a fresh S40 project and finds the versioned
 * S40 library item in its tree. Expanding it checks its two script children. Pressing Edit opens
 * the container wizard modally, and the test finishes it. The wizard is answered by an asyncExec
 * runnable, queued before Edit is pressed, which queues itself again until a WizardDialog shell
 * exists. Afterwards the project's .jsdtscope and the tree must name the container without a
 * version. The helpers item and find search the tree's top level and the control hierarchy.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.jsdt.s40.S40ContainerPage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

class IncludePathPageTest {

	private static final String PAGE = "org.eclipse.wst.jsdt.ui.IncludePathPropertyPage";

	@Test
	void pageShowsTheS40LibraryAndEditsItWithItsContainerPage() throws Exception {
		IProject project = S40TestProjects.type().getProjectCreationDelegate().createProject("s40IncludePath", null);
		// A property dialog on the project that shows only the include path page, already
		// selected.
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, project, PAGE, new String[] { PAGE }, null);
		// Non-blocking, so open returns and the test can work on the page while the dialog is
		// showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Control page = ((IDialogPage) dialog.getSelectedPage()).getControl();
			Tree tree = find(page, Tree.class).get(0);
			TreeItem library = item(tree, "Nokia S40 Library [2.0]");
			assertNotNull(library.getImage());
			Event expand = new Event();
			expand.item = library;
			// A TreeViewer fills in an item's children when it gets SWT.Expand with that item, so
			// the children exist before they are counted.
			tree.notifyListeners(SWT.Expand, expand);
			// Exactly two children are expected, widget.js first and mwl.js second, the latter
			// labelled with version 2.0.
			assertEquals(2, library.getItemCount());
			assertTrue(library.getItem(0).getText().startsWith("widget.js - "), library.getItem(0).getText());
			assertTrue(library.getItem(1).getText().startsWith("mwl.js - "), library.getItem(1).getText());
			assertTrue(library.getItem(1).getText().endsWith("2.0"), library.getItem(1).getText());

			tree.setSelection(library);
			// setSelection sends no Selection event in SWT, so one is sent by hand, reusing the
			// event whose item is the library, to let the page enable its buttons.
			tree.notifyListeners(SWT.Selection, expand);
			// The Edit button is matched by its label, including the & mnemonic marker.
			Button edit = find(page, Button.class).stream().filter(b -> "&Edit...".equals(b.getText()))
					.findFirst().get();
			assertTrue(edit.isEnabled());
			// Edit opens the wizard modally: press its Finish once it shows
			Display display = Display.getCurrent();
			List<Object> shownPages = new ArrayList<Object>();
			// Pressing Edit blocks in the wizard's modal event loop. That loop still runs
			// asyncExec runnables, so this one, queued first, finds the wizard, records its
			// current page and presses Finish.
			display.asyncExec(new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						// A JFace window stores itself as its shell's data, which is how the
						// wizard dialog is recognised among all shells.
						if (shell.getData() instanceof WizardDialog) {
							shownPages.add(((WizardDialog) shell.getData()).getCurrentPage());
							find(shell, Button.class).stream().filter(b -> IDialogConstants.FINISH_LABEL.equals(b.getText()))
									.findFirst().get().notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					// No wizard shell exists yet, so the runnable queues itself again and keeps
					// checking.
					display.asyncExec(this);
				}
			});
			// This returns only after the wizard has been finished and closed.
			edit.notifyListeners(SWT.Selection, new Event());

			// A single recorded page means the wizard opened directly on the S40 container page.
			assertEquals(1, shownPages.size());
			assertTrue(shownPages.get(0) instanceof S40ContainerPage, String.valueOf(shownPages.get(0)));
			// 008's page gives the container without version
			String scope = Files.readString(project.getFile(".settings/.jsdtscope").getLocation().toFile().toPath(),
					StandardCharsets.UTF_8);
			// After Edit, the include path names the container without the version suffix that a
			// new project gets (see S40ProjectTest).
			assertTrue(scope.contains("path=\"com.nokia.wrt.s40\""), scope);
			assertFalse(scope.contains("com.nokia.wrt.s40/2.0"), scope);
			// The tree must now show the library item without a version. item throws an
			// AssertionError if it is missing.
			item(tree, "Nokia S40 Library");
		} finally {
			dialog.close();
			// The dialog is closed and the project deleted even when an assertion fails, so no
			// project is left in the workspace.
			project.delete(true, true, null);
		}
	}

	/**
	 * Searches only the tree's top-level items. On a miss, the failure message lists every text
	 * seen.
	 */
	private static TreeItem item(Tree tree, String text) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals(text)) {
				return item;
			}
			texts.add(item.getText());
		}
		throw new AssertionError(text + " not in " + texts);
	}

	/**
	 * Depth-first search that collects the root itself when it matches, then every match among its
	 * descendants in child order.
	 */
	private static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
