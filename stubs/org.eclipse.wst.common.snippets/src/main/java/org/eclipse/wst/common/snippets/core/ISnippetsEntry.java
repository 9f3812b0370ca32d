// Stand-in for WTP Snippets' ISnippetsEntry: what categories and items of the snippets palette share.
package org.eclipse.wst.common.snippets.core;

public interface ISnippetsEntry {

	/** Source type of entries read from the user's own snippets file. */
	String SNIPPET_SOURCE_USER = "USER"; //$NON-NLS-1$

	String getId();

	String getLabel();

	String getDescription();

	/** One of the SNIPPET_SOURCE_ constants (the same String instances), or null when not yet known. */
	Object getSourceType();
}
