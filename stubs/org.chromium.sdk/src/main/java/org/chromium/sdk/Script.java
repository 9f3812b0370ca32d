// Stand-in for org.chromium.sdk.Script of the Chrome DevTools SDK: a script loaded in the VM.
package org.chromium.sdk;

public interface Script {

	/** The URL the script was loaded from. */
	String getName();

	/** The script's text, or null when it was not fetched. */
	String getSource();
}
