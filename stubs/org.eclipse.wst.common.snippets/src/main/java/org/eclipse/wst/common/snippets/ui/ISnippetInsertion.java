// Stand-in for WTP Snippets' ISnippetInsertion: puts a snippet's text into an editor or into drag data.
package org.eclipse.wst.common.snippets.ui;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.common.snippets.core.ISnippetItem;

public interface ISnippetInsertion {

	void setItem(ISnippetItem item);

	/** Inserts the item's text at the selection of the editor (a text editor or one adapting to it). */
	void insert(IEditorPart editorPart);

	/** Sets the item's text as the data of a drag that started on the item. */
	void dragSetData(DragSourceEvent event, ISnippetItem item);
}
