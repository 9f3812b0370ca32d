// Stand-in for WTP Snippets' TextSnippetProvider: plain-text snippets, inserted as they are written.
package org.eclipse.wst.common.snippets.ui;

import org.eclipse.wst.common.snippets.core.ISnippetProvider;

public class TextSnippetProvider implements ISnippetProvider {

	public String getId() {
		return TextSnippetProvider.class.getName();
	}

	public ISnippetInsertion getSnippetInsertion() {
		return new DefaultSnippetInsertion();
	}
}
