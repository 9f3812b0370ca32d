// Stand-in for WTP SSE's INodeAdapterFactory: makes the adapter of one type for model nodes.
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeAdapterFactory {

	INodeAdapter adapt(INodeNotifier target);

	boolean isFactoryForType(Object type);

	void release();
}
