/*
 * Static helpers for the addon tests: running the SWT event loop while waiting, finding controls
 * in a widget tree, firing selection events, and reading or deleting workspace projects. The
 * helpers that touch widgets must run on the display thread, since waitUntil uses
 * Display.getCurrent.
 */
package com.nokia.wrt.addon.tests;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

final class Ui {

	private Ui() {
	}

	/** Runs the UI event loop until the condition holds or 60 s have passed. */
	static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Dispatches every pending event before sleeping, so timers and async runnables get to
			// run and can make the condition true.
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		// The condition is tested once more after the deadline, so a success at the last moment
		// still counts.
		return condition.getAsBoolean();
	}

	/**
	 * Searches depth-first with the parent before its children: the root is tested first, then
	 * each child subtree in order, so get(0) is the first match in that order.
	 */
	static <T extends Control> List<T> find(Control root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && test.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type, test));
			}
		}
		return found;
	}

	/** The text field that follows the label with this text. */
	static Text textAfter(Control root, String label) {
		for (Label l : find(root, Label.class, l -> label.equals(l.getText()))) {
			Control[] siblings = l.getParent().getChildren();
			// Only the sibling directly after the label counts, and it must be a Text; the loop
			// bound skips a label that is the last child of its parent.
			for (int i = 0; i < siblings.length - 1; i++) {
				if (siblings[i] == l && siblings[i + 1] instanceof Text) {
					return (Text) siblings[i + 1];
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	static void select(Widget widget) {
		// Sends a bare Selection event to the widget's listeners, which the setters called in the
		// tests do not do.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	static String read(IProject project, String path) throws Exception {
		IFile file = project.getFile(path);
		// Reads through the resource's file system location; null means the resource does not
		// exist in the workspace.
		return file.exists() ? Files.readString(file.getLocation().toFile().toPath(), StandardCharsets.UTF_8) : null;
	}

	static String readQuietly(IProject project, String path) {
		try {
			String text = read(project, path);
			// Returns an empty string instead of null or any exception, so contains checks inside
			// a polling loop never throw.
			return text == null ? "" : text; //$NON-NLS-1$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}

	static void delete(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Forced delete that also removes the project's contents on disk.
			project.delete(true, true, null);
		}
	}
}
