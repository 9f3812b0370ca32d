// Stand-in for WTP Snippets' ISnippetItem: one snippet of the palette, its text and variables.
package org.eclipse.wst.common.snippets.core;

public interface ISnippetItem extends ISnippetsEntry {

	ISnippetCategory getCategory();

	String getContentString();

	ISnippetVariable[] getVariables();
}
