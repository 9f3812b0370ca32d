// Part of the SSE stand-in: what extension point org.eclipse.wst.sse.core.modelHandler registers per content type.
package org.eclipse.wst.sse.core.internal.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public interface IModelHandler {

	/**
	 * Makes the model of a document. A model extending AbstractStructuredModel is shared and reference-counted by
	 * the model manager. file is null when the document is not that of a workspace file.
	 */
	IStructuredModel createModel(IStructuredDocument document, String baseLocation, IFile file);
}
