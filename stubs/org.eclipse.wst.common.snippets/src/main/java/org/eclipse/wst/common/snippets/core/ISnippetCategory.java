// Stand-in for WTP Snippets' ISnippetCategory: a drawer of the snippets palette.
package org.eclipse.wst.common.snippets.core;

public interface ISnippetCategory extends ISnippetsEntry {
}
