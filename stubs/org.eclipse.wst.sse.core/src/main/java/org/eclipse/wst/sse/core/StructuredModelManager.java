// Stand-in for WTP SSE's StructuredModelManager: the entry point to the shared model manager.
package org.eclipse.wst.sse.core;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;

public class StructuredModelManager {

	private StructuredModelManager() {
	}

	public static IModelManager getModelManager() {
		return ModelManagerImpl.getInstance();
	}
}
