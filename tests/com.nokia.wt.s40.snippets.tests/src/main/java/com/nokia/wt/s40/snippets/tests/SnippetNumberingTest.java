/*
 * Drives S40SnippetInsertion directly, without the view, on empty text files to check how $$name$$
 * markers turn into name_N. insert wraps the given content in a palette item, puts the caret at
 * offset 0 and inserts, so a later insertion lands before an earlier one. Expected numbers are
 * built from Ui.counter values read before inserting, because the counters persist in the
 * workspace between runs.
 */
package com.nokia.wt.s40.snippets.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.junit.jupiter.api.Test;

import com.nokia.wt.s40.snippets.ui.S40SnippetInsertion;

/** How S40SnippetInsertion numbers $$name$$ markers. */
class SnippetNumberingTest {

	@Test
	void oneNumberPerNameAndInsertionCountingOnFromTheLast() throws Exception {
		ITextEditor editor = Ui.open(Ui.file("SnippetNumbers", "a.txt", ""), ""); //$NON-NLS-1$ //$NON-NLS-2$
		int box = Ui.counter("box"); //$NON-NLS-1$
		int pane = Ui.counter("pane"); //$NON-NLS-1$

		// With stored values b for box and p for pane, this gives both $$box$$ markers box_(b+1)
		// and gives $$pane$$ pane_(p+1). A repeated name shares one number per insertion.
		insert(editor, "$$box$$ $$pane$$ $$box$$;"); //$NON-NLS-1$
		// The second insertion counts on from the first and goes to offset 0: box_(b+2); comes
		// first in the text.
		insert(editor, "$$box$$;"); //$NON-NLS-1$

		assertEquals("box_" + (box + 2) + ";box_" + (box + 1) + " pane_" + (pane + 1) + " box_" + (box + 1) + ";", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				Ui.text(editor));
	}

	@Test
	void namesWithRegexCharactersAreNumberedAndALoneMarkerStays() throws Exception {
		ITextEditor editor = Ui.open(Ui.file("SnippetNames", "a.txt", ""), ""); //$NON-NLS-1$ //$NON-NLS-2$
		int plus = Ui.counter("a+b"); //$NON-NLS-1$
		int brace = Ui.counter("c{2}?"); //$NON-NLS-1$
		int paren = Ui.counter("d("); //$NON-NLS-1$

		// +, {2}, ? and ( in names must be matched literally. "$$5" has no closing $$, so it is
		// left as typed.
		insert(editor, "$$a+b$$ $$c{2}?$$ $$d($$ costs $$5"); //$NON-NLS-1$

		assertEquals("a+b_" + (plus + 1) + " c{2}?_" + (brace + 1) + " d(_" + (paren + 1) + " costs $$5", Ui.text(editor)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static void insert(ITextEditor editor, String text) {
		SnippetPaletteItem item = new SnippetPaletteItem("t"); //$NON-NLS-1$
		item.setContentString(text);
		// The caret is reset to the start for every insertion, which is why later insertions come
		// first in the expected text.
		editor.selectAndReveal(0, 0);
		S40SnippetInsertion insertion = new S40SnippetInsertion();
		insertion.setItem(item);
		insertion.insert(editor);
	}
}
