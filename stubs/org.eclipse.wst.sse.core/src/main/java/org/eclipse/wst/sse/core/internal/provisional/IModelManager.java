// Stand-in for WTP SSE's IModelManager: hands out shared, reference-counted structured models.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public interface IModelManager {

	/** The model of a document (e.g. a file buffer's); release it with releaseFromRead. */
	IStructuredModel getModelForRead(IStructuredDocument document);

	/** The model of a workspace file, sharing its file buffer with editors; release it with releaseFromEdit. */
	IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException;
}
