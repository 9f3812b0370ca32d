/*
 * Opens the URL given as the "openbrowser" parameter in an external workbench browser. The request
 * thread only queues a runnable on the SWT display thread. As a result, the empty JSON array reply
 * is sent before the browser opens, and any failure there is logged rather than returned.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public final class OpenBrowserAction extends PortalAction {

    public class RunBrowserRunnable implements Runnable {

        private final String url;

        public RunBrowserRunnable(String url) {
            this.url = url;
        }

        public void run() {
            final IWorkbenchBrowserSupport browserSupport = PlatformUI
                    .getWorkbench().getBrowserSupport();
            try {
                IWebBrowser browser = browserSupport.createBrowser(
                        IWorkbenchBrowserSupport.AS_EXTERNAL, null, "Browser",
                        "External browser");
                // A parameter that is not a valid URL fails here with MalformedURLException, which
                // is only logged.
                browser.openURL(new URL(url));
            } catch (PartInitException e) {
                PortalPlugin.log(e);
            } catch (MalformedURLException e) {
                PortalPlugin.log(e);
            }
        }
    }

    @Override
    protected Object[] processRequest(String parameter) {
        if (parameter != null) {
            // The workbench UI must be driven from the display thread. asyncExec queues the work
            // there and returns without waiting.
            Display.getDefault().asyncExec(new RunBrowserRunnable(parameter));
        }
        return new Object[0];
    }

    @Override
    public String getKeyword() {
        return "openbrowser";
    }

}
