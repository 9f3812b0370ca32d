// Stand-in for the model handler of WTP's CSS content type: .css documents get CSS models.
package org.eclipse.wst.css.core.internal.modelhandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.css.core.internal.document.CSSModelImpl;
import org.eclipse.wst.sse.core.internal.model.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class CSSModelHandler implements IModelHandler {
    public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IFile file) {
        return new CSSModelImpl(document, baseLocation, file);
    }
}
