package com.nokia.wt.s40.snippets.internal.ui;

import com.nokia.wt.s40.snippets.internal.model.S40SnippetManager;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItemFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.wst.common.snippets.internal.editors.ISnippetEditor;
import org.eclipse.wst.common.snippets.internal.ui.SnippetsCustomizer;

/**
 * Customizer of the Series 40 snippets palette: new items are Series 40 items, their properties page
 * edits text, variables and resources, and saving writes the palette to the user's snippets file.
 */
public class S40SnippetsCustomizer extends SnippetsCustomizer {

	/**
	 * The editors of the item pages opened in the dialog; saving writes each into its item.
	 */
	List<ISnippetEditor> activeEditors = new ArrayList<ISnippetEditor>();

	public List getNewEntryFactories() {
		List<Object> factories = new ArrayList<Object>();
		factories.add(new S40SnippetPaletteItemFactory());
		return factories;
	}

	public EntryPage getPropertiesPage(PaletteEntry entry) {
		if (entry instanceof S40SnippetPaletteItem)
			return new S40SnippetTemplateEntryPage(this);
		return super.getPropertiesPage(entry);
	}

	public void save() {
		for (ISnippetEditor editor : activeEditors) {
			// Items deleted in the dialog have no drawer (and no folder) any more.
			if (editor.getItem() != null && editor.getItem().getParent() != null)
				editor.updateItem();
		}
		S40SnippetManager.getInstance().saveDefinitions();
	}

	public void revertToSaved() {
		activeEditors.clear();
		S40SnippetManager.getInstance().resetDefinitions();
	}
}
