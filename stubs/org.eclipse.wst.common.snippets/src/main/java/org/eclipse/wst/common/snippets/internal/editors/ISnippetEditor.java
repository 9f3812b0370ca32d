// Stand-in for WTP Snippets' ISnippetEditor: the part of the customizer's item page that edits an
// item's own data (text, variables, ...); changes reach the item on updateItem().
package org.eclipse.wst.common.snippets.internal.editors;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;

public interface ISnippetEditor {

	void addModifyListener(ModifyListener listener);

	void removeModifyListener(ModifyListener listener);

	Control createContents(Composite parent);

	SnippetPaletteItem getItem();

	void setItem(SnippetPaletteItem item);

	/** Writes what was edited into the item. */
	void updateItem();
}
