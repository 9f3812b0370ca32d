/*
 * Checks through the workbench UI that double-clicking a snippet in the snippets view inserts its
 * markup at the editor caret and brings the snippet's resources into the page's project. Each test
 * creates a fresh project with one HTML page and opens it with the caret after "<body>\n".
 * doubleClick then shows the view, hands activation back to the editor, and fires selection and
 * default-selection events on the named tree item. Assertions read the editor's document and the
 * project's files.
 */
package com.nokia.wt.s40.snippets.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.nokia.wt.s40.snippets.internal.ui.S40SnippetsView;

/** Double-clicking a snippet of the Series 40 Snippets view inserts it into the open HTML file. */
class SnippetInsertionTest {

	/**
	 * Head and body start empty, so the inserted markup and any added link or script element are
	 * the only new content the checks must find.
	 */
	private static final String PAGE = "<html>\n<head>\n<title>t</title>\n</head>\n<body>\n</body>\n</html>\n"; //$NON-NLS-1$

	@Test
	void insertNumbersMarkersAndCopiesAndLinksTheItemsResources() throws Exception {
		IFile page = Ui.file("SnippetInsert", "index.html", PAGE); //$NON-NLS-1$ //$NON-NLS-2$
		ITextEditor editor = Ui.open(page, "<body>\n"); //$NON-NLS-1$
		// The "button" counter persists in the workspace root across runs, so it is read first;
		// the inserted id must take the next number, e.g. a stored 4 gives button_5.
		int last = Ui.counter("button"); //$NON-NLS-1$

		doubleClick("Button"); //$NON-NLS-1$

		String text = Ui.text(editor);
		assertTrue(text.contains("<body>\n<input type=\"button\" id=\"button_" + (last + 1) + "\""), text); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(page.getProject().getFile("s40-theme/css/button.css").exists()); //$NON-NLS-1$
		// (?s) lets .* span line breaks, so the link element may sit anywhere between <head> and
		// </head>.
		assertTrue(text.matches("(?s).*<head>.*<link [^>]*href=\"s40-theme/css/button.css\".*</head>.*"), text); //$NON-NLS-1$
	}

	@Test
	void resourcesContributedForASnippetAreCopiedAndLinked() throws Exception {
		IFile page = Ui.file("SnippetContributed", "pages/index.html", PAGE); //$NON-NLS-1$ //$NON-NLS-2$
		ITextEditor editor = Ui.open(page, "<body>\n"); //$NON-NLS-1$

		doubleClick("List"); //$NON-NLS-1$

		String text = Ui.text(editor);
		assertTrue(page.getProject().getFile("data/list.js").exists()); //$NON-NLS-1$
		// The page is in pages/, so the src is relative to it: data/list.js at the project root is
		// referenced as ../data/list.js.
		assertTrue(text.matches("(?s).*<head>.*<script [^>]*src=\"../data/list.js\".*</head>.*"), text); //$NON-NLS-1$
	}

	private static void doubleClick(String snippet) throws Exception {
		IViewPart view = Ui.page().showView(S40SnippetsView.ID);
		// showView activates the view; reactivating the editor makes it the active part again
		// before the double-click fires.
		Ui.page().activate(Ui.page().getActiveEditor());
		// Finds trees in the view's shell whose top two levels hold the category item. Ui.item
		// throws AssertionError for other trees, which the lambda turns into false. get(0) throws
		// if no tree matches.
		Tree tree = Ui.find(view.getSite().getShell(), Tree.class, t -> {
			try {
				Ui.item(t, "Series 40"); //$NON-NLS-1$
				return true;
			} catch (AssertionError e) {
				return false;
			}
		}).get(0);
		Ui.doubleClick(tree, Ui.item(tree, snippet));
	}
}
