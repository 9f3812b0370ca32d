// Stand-in for WTP XML's model handler: XML documents get DOM models.
package org.eclipse.wst.xml.core.internal.modelhandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.model.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;

public class XMLModelHandler implements IModelHandler {

	public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IFile file) {
		return new DOMModelImpl(document, baseLocation, file, false, null);
	}
}
