// Stand-in for org.chromium.sdk.BrowserTab of the Chrome DevTools SDK (with the product's
// evaluateJavaScript addition): the JavaScript VM of one browser tab.
package org.chromium.sdk;

public interface BrowserTab extends JavascriptVm {

	/** The URL of the page the tab shows. */
	String getUrl();

	/** Runs the script in the page; returns the result as text, or null when none came. */
	String evaluateJavaScript(String script);
}
