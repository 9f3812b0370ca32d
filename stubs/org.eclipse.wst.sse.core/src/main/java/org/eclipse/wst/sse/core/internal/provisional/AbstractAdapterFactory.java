// Stand-in for WTP SSE's AbstractAdapterFactory: an adapter factory keyed by one adapter type.
package org.eclipse.wst.sse.core.internal.provisional;

public abstract class AbstractAdapterFactory implements INodeAdapterFactory {

	private final Object adapterKey;
	private final boolean registerAdapters;

	/**
	 * @param adapterKey the type this factory answers for
	 * @param registerAdapters whether each adapter made is added to its node, so it is made once
	 */
	public AbstractAdapterFactory(Object adapterKey, boolean registerAdapters) {
		this.adapterKey = adapterKey;
		this.registerAdapters = registerAdapters;
	}

	public INodeAdapter adapt(INodeNotifier target) {
		INodeAdapter adapter = null;
		if (registerAdapters) {
			adapter = existing(target);
		}
		if (adapter == null) {
			adapter = createAdapter(target);
			if (adapter != null && registerAdapters) {
				target.addAdapter(adapter);
			}
		}
		return adapter;
	}

	private INodeAdapter existing(INodeNotifier target) {
		if (target instanceof AdapterHolder) {
			return ((AdapterHolder) target).getAddedAdapterFor(adapterKey);
		}
		return null;
	}

	protected abstract INodeAdapter createAdapter(INodeNotifier target);

	public boolean isFactoryForType(Object type) {
		return adapterKey.equals(type);
	}

	public Object getAdapterKey() {
		return adapterKey;
	}

	public void release() {
	}

	/** A node that can tell its added adapters apart from ones a factory would make. */
	public interface AdapterHolder {
		INodeAdapter getAddedAdapterFor(Object type);
	}
}
