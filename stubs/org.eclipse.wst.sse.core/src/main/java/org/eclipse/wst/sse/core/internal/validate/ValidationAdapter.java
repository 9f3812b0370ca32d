// Stand-in for WTP SSE's ValidationAdapter: a node adapter that validates its node.
package org.eclipse.wst.sse.core.internal.validate;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;

public interface ValidationAdapter extends INodeAdapter {

	void setReporter(ValidationReporter reporter);

	void validate(IndexedRegion node);
}
