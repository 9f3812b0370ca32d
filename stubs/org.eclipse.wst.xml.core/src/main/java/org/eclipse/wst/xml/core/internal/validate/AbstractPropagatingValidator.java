// Stand-in for WTP XML's AbstractPropagatingValidator: validates a node with getValidator(), then each child
// element with getPropagatee(), passing its reporter on.
package org.eclipse.wst.xml.core.internal.validate;

import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.validate.ValidationAdapter;
import org.w3c.dom.Node;

public abstract class AbstractPropagatingValidator extends ValidationComponent {

	public AbstractPropagatingValidator() {
		super();
	}

	public void validate(IndexedRegion node) {
		ValidationAdapter validator = getValidator();
		if (validator != null) {
			validator.setReporter(reporter);
			validator.validate(node);
		}
		ValidationComponent propagatee = getPropagatee();
		if (propagatee == null) {
			return;
		}
		propagatee.setReporter(reporter);
		for (Node child = ((Node) node).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child instanceof IndexedRegion) {
				propagatee.validate((IndexedRegion) child);
			}
		}
	}

	protected abstract ValidationComponent getPropagatee();

	protected abstract ValidationAdapter getValidator();
}
