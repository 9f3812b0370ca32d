// Stand-in for WTP HTML's model handler: HTML documents get DOM models parsed as HTML, with the HTML grammar.
package org.eclipse.wst.html.core.internal.modelhandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.html.core.internal.contentmodel.HTMLModelQuery;
import org.eclipse.wst.sse.core.internal.model.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;

public class HTMLModelHandler implements IModelHandler {

	private static final HTMLModelQuery QUERY = new HTMLModelQuery();

	public IStructuredModel createModel(IStructuredDocument document, String baseLocation, IFile file) {
		return new DOMModelImpl(document, baseLocation, file, true, QUERY);
	}
}
