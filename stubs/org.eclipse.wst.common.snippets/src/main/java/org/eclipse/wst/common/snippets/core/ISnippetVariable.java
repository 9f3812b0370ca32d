// Stand-in for WTP Snippets' ISnippetVariable: a value asked for when a snippet is inserted.
package org.eclipse.wst.common.snippets.core;

public interface ISnippetVariable {

	String getId();

	String getName();

	String getDescription();

	String getDefaultValue();
}
