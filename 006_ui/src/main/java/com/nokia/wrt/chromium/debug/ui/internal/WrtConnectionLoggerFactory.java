/*
 * Hands out one shared WrtConnectionLogger. The first request builds it on the UI thread through a
 * WorkbenchJob and waits for that job, and each later request starts a new session on the same
 * logger for the given project and launch.
 */
package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.core.IWrtConnectionLoggerFactory;
import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;

import org.chromium.sdk.ConnectionLogger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * An IWrtConnectionLoggerFactory implementation that returns a WrtConnectionLogger.
 */
public class WrtConnectionLoggerFactory implements IWrtConnectionLoggerFactory
{

    /**
     * Shared by all factory instances; null until the first createLogger job has run.
     */
    static WrtConnectionLogger singleton;

    @Override
    public ConnectionLogger createLogger(final IProject project,final ILaunch launch)
    {
        if (singleton == null)
        {
            WorkbenchJob job = new WorkbenchJob(Display.getDefault(),"Initialize protocol logging")
            {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    singleton = new WrtConnectionLogger(project,monitor,launch);
                    return Status.OK_STATUS;
                }
            };
            job.schedule();

            // Block until the logger has been created in the UI thread.
            try
            {
                // If the wait is interrupted, or the job did not assign the field, singleton can
                // still be null here and null is returned.
                job.join();
            } catch (InterruptedException e)
            {
                WRTDebugUIPlugin.log(e);
            }
        } else
        {
            singleton.newSession(project,launch);
        }
        return singleton;
    }
}
