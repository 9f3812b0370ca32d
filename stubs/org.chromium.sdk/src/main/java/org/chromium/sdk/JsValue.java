// Stand-in for org.chromium.sdk.JsValue of the Chrome DevTools SDK: a JavaScript value.
package org.chromium.sdk;

public interface JsValue {

	/** The value as the debugger shows it. */
	String getValueString();
}
