/*
 * Plugin activator that keeps the running instance in a static field between start and stop. Its
 * helpers log ERROR statuses tagged with PLUGIN_ID and raise CoreExceptions.
 */
package com.nokia.wrt.chromium.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class WRTDebugPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.nokia.wrt.chromium.debug.core"; //$NON-NLS-1$
    public static final String DEBUG_MODEL_ID = "com.nokia.wrt.debug"; //$NON-NLS-1$

    private static WRTDebugPlugin plugin;

    public WRTDebugPlugin()
    {
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Assigned only after super.start succeeds, so getDefault stays null if startup throws.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // Cleared before super.stop, so getDefault returns null once stopping begins.
        plugin = null;
        super.stop(context);
    }

    /**
     * Get plugin instance
     *
     * @return plugin instance
     */
    public static WRTDebugPlugin getDefault() {
        return plugin;
    }

    public static void log(String message, Throwable exception)
    {
        // Requires a started plugin, since getDefault supplies the log.
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
    }

    public static void log(Throwable e)
    {
        log(e.getLocalizedMessage(), e);
    }

    public static void throwCoreException(String errorMessage, Throwable exception)
        throws CoreException
    {
        // The explicit message wins, then the exception's localized message, then "Unknown Error";
        // for example (null, e) with message "x" gives "x".
        if (errorMessage == null) {
            if (exception != null) {
                errorMessage = exception.getLocalizedMessage();
            }
            if (errorMessage == null) {
                errorMessage = "Unknown Error";
            }
        }
        CoreException coreException = new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, errorMessage, exception));
        // Logged before throwing, so each call leaves a log entry even if the caller catches the
        // exception.
        log(errorMessage, coreException);
        throw coreException;
    }

}
