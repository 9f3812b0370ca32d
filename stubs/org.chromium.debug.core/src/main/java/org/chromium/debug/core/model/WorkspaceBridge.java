// Stand-in for org.chromium.debug.core.model.WorkspaceBridge of the Chrome DevTools SDK's debug
// model: what ties a debug target to the workspace (scripts to files), made by the debugger's
// client.
package org.chromium.debug.core.model;

import org.chromium.sdk.JavascriptVm;

public interface WorkspaceBridge {

	/** Makes the bridge of a debug target once it is attached to its VM. */
	interface Factory {
		WorkspaceBridge attachedToVm(DebugTargetImpl target, JavascriptVm vm);

		/** The debug model id of the targets (getModelIdentifier). */
		String getDebugModelIdentifier();
	}

	/** Called when the target ends. */
	void dispose();
}
