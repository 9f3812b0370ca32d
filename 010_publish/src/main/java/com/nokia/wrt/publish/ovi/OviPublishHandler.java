/*
 * Command handler that opens a fixed web page in an external browser, taken from the workbench of
 * the window that ran the command. A failure to create the browser or to build the address is
 * logged through the activator rather than rethrown.
 */
package com.nokia.wrt.publish.ovi;

import com.nokia.wrt.publish.Activator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.handlers.HandlerUtil;

public class OviPublishHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Throws ExecutionException when the event has no active workbench window, so no browser
        // is opened then.
        IWorkbench workbench = HandlerUtil.getActiveWorkbenchWindowChecked(event).getWorkbench();
        IWorkbenchBrowserSupport browserSupport = workbench.getBrowserSupport();
        try {
            IWebBrowser browser = browserSupport.createBrowser(
                    IWorkbenchBrowserSupport.AS_EXTERNAL, null, null, null);
            browser.openURL(new URL("http://portal.example/")); //$NON-NLS-1$
        } catch (PartInitException e) {
            Activator.log(e);
        } catch (MalformedURLException e) {
            Activator.log(e);
        }
        // Returns null whether or not the page opened.
        return null;
    }

}
