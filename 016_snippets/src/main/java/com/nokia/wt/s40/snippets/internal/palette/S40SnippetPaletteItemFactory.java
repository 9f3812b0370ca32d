/*
 * Makes the palette create an S40SnippetPaletteItem, which can hold resources, when the user adds
 * an item. The item has a placeholder label and full modification permission.
 */
package com.nokia.wt.s40.snippets.internal.palette;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.snippets.internal.SnippetsMessages;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItemFactory;

/**
 * Factory to create an <code>S40SnippetPaletteItem</code> when user
 * adds a item to the palette
 * 
 */
public class S40SnippetPaletteItemFactory extends SnippetPaletteItemFactory {
	protected PaletteEntry createNewEntry(Shell targetShell) {
		S40SnippetPaletteItem item = new S40SnippetPaletteItem(
				SnippetsMessages.Unnamed_Template_1);
		// The id joins a fixed prefix with the current time in milliseconds, so two items created
		// in the same millisecond get the same id.
		item.setId(SnippetsMessages.item + "_" +System.currentTimeMillis()); //$NON-NLS-1$
		item.setLabel(SnippetsMessages.Unnamed_Template_1);
		item.setUserModificationPermission(PaletteEntry.PERMISSION_FULL_MODIFICATION);
		return item;
	}
}
