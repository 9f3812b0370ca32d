// Stand-in for WTP SSE's structured document: a plain jface text document that structured models are parsed from.
package org.eclipse.wst.sse.core.internal.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class BasicStructuredDocument extends Document implements IStructuredDocument {

	public BasicStructuredDocument() {
		super();
	}

	public BasicStructuredDocument(String text) {
		super(text);
	}

	@Override
	public int getLineOfOffset(int offset) {
		try {
			return super.getLineOfOffset(offset);
		} catch (BadLocationException e) {
			return -1;
		}
	}
}
