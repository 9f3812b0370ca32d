/*
 * Plug-in class of com.nokia.wrt: start opens a proxy-service tracker and registers the two
 * command-state providers' workspace listeners, and stop removes them, shuts down the simulator
 * and the sim channel server, then closes the tracker. The static getDefault, getProxyService and
 * log methods all go through the single instance published by the constructor.
 */
package com.nokia.wrt;

import com.nokia.wrt.preview.PreviewSimulator;
import com.nokia.wrt.testers.CommandSourceProvider;
import com.nokia.wrt.testers.GroupCommandSourceProvider;
import com.nokia.wrt.wdesimchannel.WDESimChannel;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.nokia.wrt"; //$NON-NLS-1$

    private static Activator INSTANCE;

    /**
     * Null until start runs, so getProxyService called earlier throws NullPointerException.
     */
    private ServiceTracker<IProxyService, IProxyService> proxyTracker;

    public Activator() {
        // The platform constructs the plug-in; until then getDefault returns null and log throws.
        INSTANCE = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // A null customizer makes the tracker hold the service objects themselves.
        proxyTracker = new ServiceTracker<IProxyService, IProxyService>(context, IProxyService.class, null);
        proxyTracker.open();
        // The command-state providers follow projects being opened and closed.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(CommandSourceProvider.getResourceChangeListener(),
            IResourceChangeEvent.POST_CHANGE);
        // With POST_CHANGE the listeners hear each change only after the workspace has applied it.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(GroupCommandSourceProvider.getResourceChangeListener(),
            IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(CommandSourceProvider.getResourceChangeListener());
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(GroupCommandSourceProvider.getResourceChangeListener());
        // The simulator process and the channel server are stopped here so neither outlives the
        // plug-in; the server is only stopped when it was started.
        PreviewSimulator.terminate();
        if (WDESimChannel.isStarted()) {
            WDESimChannel.getInstance().stopServer();
        }
        proxyTracker.close();
        super.stop(context);
    }

    public static Activator getDefault() {
        return INSTANCE;
    }

    /**
     * The platform proxy service, or null when none is registered.
     */
    public static IProxyService getProxyService() {
        return getDefault().proxyTracker.getService();
    }

    public static void log(int severity, String msg, Throwable t) {
        // Every overload ends here, and every status carries PLUGIN_ID as its plug-in id.
        getDefault().getLog().log(new Status(severity, PLUGIN_ID, msg, t));
    }

    public static void log(String msg, Throwable t) {
        log(IStatus.ERROR, msg, t);
    }

    public static void log(Throwable t) {
        // t must not be null, since its message is read before logging.
        log(IStatus.ERROR, t.getMessage(), t);
    }
}
