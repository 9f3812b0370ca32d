// Stand-in for WTP Snippets' ISnippetProvider: the kind of a snippet, which knows how to insert it.
package org.eclipse.wst.common.snippets.core;

import org.eclipse.wst.common.snippets.ui.ISnippetInsertion;

public interface ISnippetProvider {

	String getId();

	ISnippetInsertion getSnippetInsertion();
}
