// Stand-in for org.chromium.sdk.JavascriptVm of the Chrome DevTools SDK: a JavaScript virtual
// machine the debugger is attached to.
package org.chromium.sdk;

public interface JavascriptVm {

	/** Ends the debugging session with the VM; the connection is closed. */
	void detach();

	boolean isAttached();
}
