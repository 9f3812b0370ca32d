package com.nokia.wt.s40.snippets.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

final class Ui {

	private Ui() {
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the UI event loop until the condition holds or 60 s have passed. */
	static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** A new open project holding the file with the text. */
	static IFile file(String project, String name, String text) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (p.exists())
			p.delete(true, true, null);
		p.create(null);
		p.open(null);
		IFile file = p.getFile(name);
		if (file.getParent() instanceof IFolder)
			((IFolder) file.getParent()).create(true, true, null);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** The file in the text editor, the caret after the first occurrence of caretAfter. */
	static ITextEditor open(IFile file, String caretAfter) throws Exception {
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		editor.selectAndReveal(text(editor).indexOf(caretAfter) + caretAfter.length(), 0);
		return editor;
	}

	static String text(ITextEditor editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	/** The last number given to $$name$$ markers (0 before the first). */
	static int counter(String name) throws Exception {
		String value = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName(name, "Snippets")); //$NON-NLS-1$
		return value == null ? 0 : Integer.parseInt(value);
	}

	static <T extends Control> List<T> find(Control root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && test.test(type.cast(root)))
			found.add(type.cast(root));
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren())
				found.addAll(find(child, type, test));
		}
		return found;
	}

	static TreeItem item(Tree tree, String label) {
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : tree.getItems()) {
			all.add(item);
			for (TreeItem child : item.getItems())
				all.add(child);
		}
		for (TreeItem item : all) {
			if (label.equals(item.getText()))
				return item;
		}
		throw new AssertionError("no tree item " + label); //$NON-NLS-1$
	}

	/** Selects the item as a click does. */
	static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/** Selects the item and double-clicks it. */
	static void doubleClick(Tree tree, TreeItem item) {
		select(tree, item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.DefaultSelection, event);
	}

	/** Runs the tool bar action with this text. */
	static void run(Control root, String action) {
		for (ToolBar bar : find(root, ToolBar.class, b -> true)) {
			for (ToolItem item : bar.getItems()) {
				if (action(item) != null && action.equals(action(item).getText())) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
		throw new AssertionError("no action " + action); //$NON-NLS-1$
	}

	/** The action of a tool item made by a tool bar manager; null for others. */
	static IAction action(ToolItem item) {
		try {
			Object action = item.getData() == null ? null : item.getData().getClass().getMethod("getAction").invoke(item.getData()); //$NON-NLS-1$
			return action instanceof IAction ? (IAction) action : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The shell with this title, once it is open. */
	static Shell shell(String title) throws InterruptedException {
		Shell[] found = new Shell[1];
		waitUntil(() -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText()))
					found[0] = shell;
			}
			return found[0] != null;
		});
		if (found[0] == null)
			throw new AssertionError("no window " + title); //$NON-NLS-1$
		return found[0];
	}

	/** Presses the default button of the shell with this title as soon as it opens. */
	static void confirmWhenOpen(String title) {
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText()) && shell.getDefaultButton() != null) {
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	/**
	 * Answers the native file dialog about to open with this path: typed into its name field (save)
	 * or location field (open), then Enter.
	 */
	static void answerFileDialog(boolean save, String path) {
		Display display = Display.getCurrent();
		display.timerExec(1500, () -> {
			key(display, SWT.CTRL, SWT.KeyDown);
			key(display, save ? 'a' : 'l', SWT.KeyDown);
			key(display, save ? 'a' : 'l', SWT.KeyUp);
			key(display, SWT.CTRL, SWT.KeyUp);
			display.timerExec(700, () -> {
				for (char c : path.toCharArray()) {
					key(display, c, SWT.KeyDown);
					key(display, c, SWT.KeyUp);
				}
				display.timerExec(700, () -> {
					key(display, SWT.CR, SWT.KeyDown);
					key(display, SWT.CR, SWT.KeyUp);
				});
			});
		});
	}

	private static void key(Display display, int key, int type) {
		Event event = new Event();
		event.type = type;
		if (key == SWT.CTRL || key == SWT.CR)
			event.keyCode = key;
		if (key != SWT.CTRL)
			event.character = (char) key;
		display.post(event);
	}
}
