// Stand-in for WTP XML's IDOMModel: a structured model whose content is a DOM document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface IDOMModel extends IStructuredModel {

	IDOMDocument getDocument();
}
