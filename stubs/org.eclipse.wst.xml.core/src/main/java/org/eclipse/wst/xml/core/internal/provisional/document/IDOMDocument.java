// Stand-in for WTP XML's IDOMDocument: the DOM document of a model.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Document;

public interface IDOMDocument extends IDOMNode, Document {
}
