// Stand-in for WTP Snippets' SnippetPaletteItemFactory: the customizer's "new item" entry factory.
package org.eclipse.wst.common.snippets.internal.palette;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.snippets.core.ISnippetsEntry;
import org.eclipse.wst.common.snippets.internal.SnippetsMessages;

public class SnippetPaletteItemFactory extends PaletteEntryFactory {

	public SnippetPaletteItemFactory() {
		setLabel(SnippetsMessages.New_Item_Title);
	}

	/** A new item made in the customizer is the user's own. */
	public PaletteEntry createNewEntry(Shell shell, PaletteEntry selected) {
		PaletteEntry entry = super.createNewEntry(shell, selected);
		if (entry instanceof SnippetPaletteItem)
			((SnippetPaletteItem) entry).setSourceType(ISnippetsEntry.SNIPPET_SOURCE_USER);
		return entry;
	}

	protected PaletteEntry createNewEntry(Shell shell) {
		SnippetPaletteItem item = new SnippetPaletteItem(SnippetsMessages.Unnamed_Template_1);
		item.setId(SnippetsMessages.item + "_" + System.currentTimeMillis()); //$NON-NLS-1$
		return item;
	}
}
