/*
 * Replaces the workbench's browser support with one whose browsers only record each URL they are
 * asked to open; PortalViewTest reads OPENED to check the address sent to an external browser.
 */
package com.nokia.wrt.portal.tests;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/** The workbench's web browsers in the tests: each address opened is recorded, nothing is shown. */
public class RecordingBrowserSupport extends AbstractWorkbenchBrowserSupport {

	/**
	 * Copy-on-write, so URLs added by whichever thread opens a browser and reads from the test do
	 * not conflict.
	 */
	static final List<String> OPENED = new CopyOnWriteArrayList<>();

	@Override
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return new AbstractWebBrowser(browserId == null ? "recording" : browserId) {
			@Override
			public void openURL(URL url) {
				OPENED.add(url.toString());
			}
		};
	}

	@Override
	public IWebBrowser createBrowser(String browserId) {
		// Delegates to the full overload, so both creation paths record into OPENED.
		return createBrowser(0, browserId, null, null);
	}
}
