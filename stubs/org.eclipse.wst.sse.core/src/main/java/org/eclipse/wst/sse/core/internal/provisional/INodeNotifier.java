// Stand-in for WTP SSE's INodeNotifier: a model node that carries adapters.
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeNotifier {

	/** An attribute or character data changed (changedFeature: the attribute or the node). */
	int CHANGE = 1;
	/** A child was inserted (newValue: the child). */
	int ADD = 2;
	/** A child was removed (oldValue: the child). */
	int REMOVE = 3;

	/**
	 * An added adapter for the type, else one made by the model's factory for the type (and added when the
	 * factory registers its adapters), else null.
	 */
	INodeAdapter getAdapterFor(Object type);

	void addAdapter(INodeAdapter adapter);

	void removeAdapter(INodeAdapter adapter);
}
