package com.nokia.wt.s40.snippets.ui;

import com.nokia.wt.s40.snippets.internal.editors.S40VariableItemEditor;

import org.eclipse.wst.common.snippets.internal.editors.ISnippetEditor;
import org.eclipse.wst.common.snippets.ui.ISnippetInsertion;
import org.eclipse.wst.common.snippets.ui.TextSnippetProvider;

/**
 * Text snippet provider that edits snippets with the S40 variable item editor.
 *
 */
public class S40TextSnippetProvider extends TextSnippetProvider {

	/**
	 * A new editor is returned on every call.
	 */
	public ISnippetEditor getSnippetEditor() {
			return new S40VariableItemEditor();
	}
	
	/**
	 * Snippets of this provider get their $$name$$ markers numbered.
	 */
	public ISnippetInsertion getSnippetInsertion() {
		return new S40SnippetInsertion();
	}

    /**
     * The class name serves as the provider id.
     */
    public String getId() {
        return S40TextSnippetProvider.class.getName();
    }
}
