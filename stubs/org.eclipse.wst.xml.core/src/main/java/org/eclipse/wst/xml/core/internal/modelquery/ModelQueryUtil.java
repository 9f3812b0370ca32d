// Stand-in for WTP XML's ModelQueryUtil: the ModelQuery of a model's document.
package org.eclipse.wst.xml.core.internal.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;

public class ModelQueryUtil {

	private ModelQueryUtil() {
	}

	/** The grammar query of a model's document; null for a document without a known grammar. */
	public static ModelQuery getModelQuery(Document document) {
		if (document instanceof IDOMDocument && ((IDOMDocument) document).getModel() instanceof DOMModelImpl) {
			return ((DOMModelImpl) ((IDOMDocument) document).getModel()).getModelQuery();
		}
		return null;
	}
}
