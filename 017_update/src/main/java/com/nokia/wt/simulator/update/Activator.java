/*
 * Plugin activator that keeps the instance the OSGi framework creates in a static field, so that
 * the static log calls can write Status entries to the plugin's log.
 */
package com.nokia.wt.simulator.update;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class Activator
    extends Plugin
{
    public static final String PLUGIN_ID = "com.nokia.wt.simulator.update"; //$NON-NLS-1$

    private static Activator INSTANCE;

    public Activator()
    {
        INSTANCE = this;
    }

    public static Activator getDefault()
    {
        return INSTANCE;
    }

    /** Logs message as information, or as an error when e is given. */
    public static void log( String message, Throwable e )
    {
        Status status = new Status( e == null ? IStatus.INFO : IStatus.ERROR, PLUGIN_ID, message, e );
        // getDefault() stays null until the framework has constructed the activator, so logging
        // before the plugin starts throws NullPointerException.
        getDefault().getLog().log( status );
    }

    public static void log( Throwable e )
    {
        log( e.getMessage(), e );
    }
}
