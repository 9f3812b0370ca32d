// Stand-in for WTP SSE's IStructuredModel: a parsed model over a structured document.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public interface IStructuredModel {

	/** The workspace path of the model's file ("/Project/index.html"), else its file-system path. */
	String getBaseLocation();

	IStructuredDocument getStructuredDocument();

	FactoryRegistry getFactoryRegistry();

	boolean isDirty();

	/** Writes the document to its file. */
	void save() throws UnsupportedEncodingException, IOException, CoreException;

	void releaseFromRead();

	void releaseFromEdit();
}
