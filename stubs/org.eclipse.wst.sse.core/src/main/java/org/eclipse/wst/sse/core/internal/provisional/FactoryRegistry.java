// Stand-in for WTP SSE's FactoryRegistry: the adapter factories of one model.
package org.eclipse.wst.sse.core.internal.provisional;

import java.util.ArrayList;
import java.util.List;

public class FactoryRegistry {

	private final List<INodeAdapterFactory> factories = new ArrayList<INodeAdapterFactory>();

	/** A factory for a type already served replaces the earlier one. */
	public synchronized void addFactory(INodeAdapterFactory factory) {
		if (factories.contains(factory)) {
			return;
		}
		for (int i = factories.size() - 1; i >= 0; i--) {
			if (factory instanceof AbstractAdapterFactory
					&& factories.get(i).isFactoryForType(((AbstractAdapterFactory) factory).getAdapterKey())) {
				factories.remove(i);
			}
		}
		factories.add(factory);
	}

	public synchronized void removeFactory(INodeAdapterFactory factory) {
		factories.remove(factory);
	}

	public synchronized INodeAdapterFactory getFactoryFor(Object type) {
		for (INodeAdapterFactory factory : factories) {
			if (factory.isFactoryForType(type)) {
				return factory;
			}
		}
		return null;
	}

	public synchronized void release() {
		for (INodeAdapterFactory factory : factories) {
			factory.release();
		}
		factories.clear();
	}
}
