// Stand-in for WTP XML's IDOMNode: a DOM node of a model, with its range in the model's document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Node;

public interface IDOMNode extends IndexedRegion, INodeNotifier, Node {

	IDOMModel getModel();
}
