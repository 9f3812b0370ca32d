/*
 * Plugin activator for the debug UI bundle. start records the running instance in a static field
 * and then installs the Javascript console handler, and stop removes the handler before clearing
 * that field. Other classes reach the instance through getDefault and report failures through the
 * static log helpers, which write ERROR entries to this bundle's log.
 */
package com.nokia.wrt.chromium.debug.ui;

import com.nokia.wrt.chromium.debug.ui.internal.JavascriptConsoleFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WRTDebugUIPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.nokia.wrt.chromium.debug.ui";

    private static WRTDebugUIPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        JavascriptConsoleFactory.initialize();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        JavascriptConsoleFactory.terminate();
        plugin = null;
        super.stop(context);
    }

    public static WRTDebugUIPlugin getDefault()
    {
        return plugin;
    }

    public static Shell getActiveWorkbenchShell()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public static void log(String message,Throwable exception)
    {
        // Relies on the static instance, so calling it before start or after stop throws a
        // NullPointerException.
        getDefault().getLog().log(new Status(IStatus.ERROR,PLUGIN_ID,message,exception));
    }

    public static void log(Throwable e)
    {
        log(e.getLocalizedMessage(),e);
    }
}
