// Stand-in for WTP SSE's INodeAdapter: an object attached to a model node and told of its changes.
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeAdapter {

	boolean isAdapterForType(Object type);

	/** eventType is one of the INodeNotifier constants; pos is the child index for ADD and REMOVE, else -1. */
	void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue,
			int pos);
}
