// Stand-in for WTP XML's ValidationComponent: base of the node adapters that validate their node.
package org.eclipse.wst.xml.core.internal.validate;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.validate.ValidationAdapter;
import org.eclipse.wst.sse.core.internal.validate.ValidationReporter;

public abstract class ValidationComponent implements ValidationAdapter {

	protected ValidationReporter reporter;

	public ValidationComponent() {
		super();
	}

	public boolean isAdapterForType(Object type) {
		return type == ValidationAdapter.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
	}

	public void setReporter(ValidationReporter reporter) {
		this.reporter = reporter;
	}
}
