// Stand-in for WTP SSE's IStructuredDocument: the text document a structured model is parsed from.
package org.eclipse.wst.sse.core.internal.provisional.text;

import org.eclipse.jface.text.IDocument;

public interface IStructuredDocument extends IDocument {

	/** The 0-based line of an offset; -1 for an offset outside the text. */
	int getLineOfOffset(int offset);
}
