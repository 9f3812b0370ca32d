// Stand-in for WTP SSE's document factory: makes the file buffers of the content types it is registered
// for (org.eclipse.core.filebuffers.documentCreation) hold structured documents.
package org.eclipse.wst.sse.core.internal.text;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

@SuppressWarnings("deprecation")
public class StructuredDocumentFactory implements IDocumentFactory {

	public IDocument createDocument() {
		return new BasicStructuredDocument();
	}
}
