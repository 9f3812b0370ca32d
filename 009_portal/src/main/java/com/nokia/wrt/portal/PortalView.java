/*
 * Shows the portal page inside the workbench. createPartControl gets the portal URL from the
 * plug-in, which starts the local server on first use; if the server cannot start, a wrapped label
 * shows the error. If no embedded browser can be made, whatever the failed attempt left is
 * disposed and a link is shown that opens the same URL in an external browser. The control made on
 * each path is kept for setFocus.
 */
package com.nokia.wrt.portal;

import java.io.IOException;
import java.net.URL;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.ViewPart;

/**
 * The portal page (add-ons, product information, blog, web apps by e-mail) in an embedded
 * browser. Where the system has no embedded browser, a link opens the page in an external one.
 */
public class PortalView extends ViewPart {

    public static final String ID = "com.nokia.wrt.portal.view"; //$NON-NLS-1$

    private Control control;

    @Override
    public void createPartControl(Composite parent) {
        // FillLayout lets the one control made (label, browser or fallback composite) take up the
        // whole view.
        parent.setLayout(new FillLayout());
        // Final so that the link listener below can capture it.
        final String url;
        try {
            url = PortalPlugin.getDefault().getPortalUrl();
        } catch (IOException e) {
            PortalPlugin.log(e);
            Label label = new Label(parent, SWT.WRAP);
            label.setText(NLS.bind(Messages.PortalView_NoServer, e.getMessage()));
            control = label;
            return;
        }
        try {
            Browser browser = new Browser(parent, SWT.NONE);
            browser.setUrl(url);
            control = browser;
        } catch (SWTError e) {
            // no browser engine: dispose what the failed constructor left behind
            for (Control child : parent.getChildren()) {
                child.dispose();
            }
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());
            Link link = new Link(composite, SWT.WRAP);
            link.setText(Messages.PortalView_NoBrowser);
            link.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // new URL(url) may throw MalformedURLException, an IOException, which is
                        // logged below like a browser failure.
                        PlatformUI.getWorkbench().getBrowserSupport()
                                .createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, ID, null, null)
                                .openURL(new URL(url));
                    } catch (PartInitException ex) {
                        PortalPlugin.log(ex);
                    } catch (IOException ex) {
                        PortalPlugin.log(ex);
                    }
                }
            });
            control = composite;
        }
    }

    @Override
    public void setFocus() {
        // control is set on every path through createPartControl, so it is non-null once the part
        // has been created.
        control.setFocus();
    }
}
