/*
 * Plug-in activator that keeps the last constructed instance in a static field so static helpers
 * can reach its log.
 */
package com.nokia.wt.designer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.nokia.wt.designer"; //$NON-NLS-1$

    private static Activator INSTANCE;

    public Activator() {
        INSTANCE = this;
    }

    public static Activator getDefault() {
        return INSTANCE;
    }

    public static void log(Throwable e) {
        // Logs as ERROR under PLUGIN_ID; an instance must have been constructed first, since
        // getDefault() is used here.
        Status status = new Status(IStatus.ERROR, PLUGIN_ID, null, e);
        getDefault().getLog().log(status);
    }
}
