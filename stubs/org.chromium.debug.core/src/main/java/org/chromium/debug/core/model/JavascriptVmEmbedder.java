// Stand-in for org.chromium.debug.core.model.JavascriptVmEmbedder of the Chrome DevTools SDK's
// debug model: the program a debugged JavaScript VM runs in.
package org.chromium.debug.core.model;

import java.io.IOException;

import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.runtime.CoreException;

public interface JavascriptVmEmbedder {

	JavascriptVm getJavascriptVm();

	/** An open connection to a remote browser, before a VM is chosen. */
	interface ConnectionToRemote {
		/** Null when the browser holds no VM to debug. */
		VmConnector selectVm() throws CoreException;

		/** Closes the connection unless a VM was attached through it. */
		void disposeConnection();
	}

	/** A chosen VM, not yet attached. */
	interface VmConnector {
		JavascriptVm attach() throws IOException;
	}
}
