// Stand-in for WTP Snippets' SnippetTemplateEntryPage: the customizer's properties page of a snippet
// item: GEF's name/description/hidden fields and, below them, the item's ISnippetEditor.
package org.eclipse.wst.common.snippets.internal.ui;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.customize.DefaultEntryPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.snippets.internal.editors.ISnippetEditor;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;

public class SnippetTemplateEntryPage extends DefaultEntryPage implements ModifyListener {

	protected SnippetsCustomizer fCustomizer;

	/** The editor of the item shown, or null. */
	protected ISnippetEditor editor;

	public SnippetTemplateEntryPage(SnippetsCustomizer customizer) {
		fCustomizer = customizer;
	}

	/** The editor for the item; this page has none of its own. */
	protected ISnippetEditor getEditor(SnippetPaletteItem item) {
		return null;
	}

	public void createControl(Composite parent, PaletteEntry entry) {
		super.createControl(parent, entry);
		if (entry instanceof SnippetPaletteItem) {
			editor = getEditor((SnippetPaletteItem) entry);
			if (editor != null) {
				editor.setItem((SnippetPaletteItem) entry);
				editor.addModifyListener(this);
				editor.createContents((Composite) getControl());
			}
		}
	}

	/** An edit in the editor marks the page as changed: problems shown for it are cleared. */
	public void modifyText(ModifyEvent e) {
		if (getPageContainer() != null)
			getPageContainer().clearProblem();
	}
}
