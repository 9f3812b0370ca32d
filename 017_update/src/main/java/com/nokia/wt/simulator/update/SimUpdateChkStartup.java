/*
 * Checks at workbench startup whether the simulator needs updating and, if so, runs the update as
 * a user-visible job. A background thread first polls until the license-agreement job, if present,
 * has stopped. It then compares the stored update version and status with the bundle version. The
 * job runs UpdateSimulator.getCurrent().execute and passes its status to the UI thread for a
 * dialog.
 */
package com.nokia.wt.simulator.update;

import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class SimUpdateChkStartup
    implements IStartup
{
    @Override
    public void earlyStartup()
    {
        // The wait and check run on a separate thread so earlyStartup returns at once; shutdown
        // lets that thread end after its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
            	// wait for the EUA job to complete
                Job[] jobs = Job.getJobManager().find( null );
                for ( Job job : jobs )
                {
                    // Only the job with this exact name is waited on; if no job matches, the loop
                    // ends without waiting.
                    if ( !"Nokia Web Tools : End User License Agreement".equals( job.getName() ) ) 
                    {
                    	continue;
                    }
                    // Polls until the job is neither running nor waiting.
                    while ( job.getState() == Job.RUNNING || job.getState() == Job.WAITING ) {
                        // the EULA job waits for the user: poll without holding a core
                        try { Thread.sleep( 200 ); } catch ( InterruptedException e ) { break; }
                    }
                    // Stops after the first matching job, including when an interrupt ended the
                    // polling early.
                    break;
                }

                if ( isUpdateNeeded() )
                {
                    scheduleUpdateJob();
                }
            }
        } );
        executor.shutdown();
    }

    private void scheduleUpdateJob()
    {
        // The whole update runs on the job's worker thread. It returns OK whatever the update
        // status, so the result reaches the user only through displayStatusMsg.
        Job job = new Job( Messages.getString( "job_name" ) )
        {
            @Override
            protected IStatus run( IProgressMonitor monitor )
            {
                final IStatus status = UpdateSimulator.getCurrent().execute( monitor );
                displayStatusMsg( status );
                monitor.done();
                return Status.OK_STATUS;
            }
        };

        // setUser(true) marks the job as user-initiated, so the workbench shows its progress.
        job.setPriority( Job.BUILD );
        job.setUser( true );
        job.schedule();
    }

    /**
     * Returns true when a version is stored and either the bundle version is newer or the stored
     * status is pending; with nothing stored it returns false. E.g. stored 1.0.0 with bundle 1.1.0
     * gives true, while stored 1.1.0 with status success and bundle 1.1.0 gives false.
     */
    protected boolean isUpdateNeeded()
    {
        boolean isUpdateNeeded = false;
        IScopeContext context = new ConfigurationScope();
        IEclipsePreferences eclipsePreferences = context.getNode( "com.nokia.wt.simulator.update" );

        Bundle bundle = Platform.getBundle( "com.nokia.wt.simulator.update" );

        Version curVer = bundle.getVersion();
        String verStr = eclipsePreferences.get( UpdateConstants.UPDATE_VERSION, null );

        if ( verStr != null )
        {
            Version persistVer = new Version( verStr );
            isUpdateNeeded = isUpdateNeeded | ( curVer.compareTo( persistVer ) > 0 );
            String statusMsg = eclipsePreferences.get( UpdateConstants.UPDATE_STATUS, null );
            isUpdateNeeded = isUpdateNeeded | ( UpdateConstants.PENDING.equals( statusMsg ) );
        }
        return isUpdateNeeded;
    }

    private void displayStatusMsg( final IStatus status )
    {
        // Dialogs must open on the UI thread, so the message is queued there with asyncExec and
        // the job thread does not wait for it.
        Display.getDefault().asyncExec( new Runnable()
        {
            @Override
            public void run()
            {
                File simDir = UpdateSimulator.getSimInstallDir();
                // ERROR shows an error dialog with the status message followed by the formatted
                // install-path text, and OK shows an information dialog. WARNING, INFO and other
                // severities show nothing.
                if ( status.getSeverity() == IStatus.ERROR )
                {
                    Activator.log( status.getMessage(), null );
                    String msg = MessageFormat.format( Messages.getString( "sim_update_fail_desc" ),
                            simDir.getAbsolutePath() );
                    MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            "Simulator Update Error", status.getMessage() + msg );
                }
                else if ( status.getSeverity() == IStatus.OK )
                {
                    String msg = MessageFormat.format( Messages.getString( "sim_update_success_desc" ),
                                                       simDir.getAbsolutePath() );
                    MessageDialog.openInformation(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            "Simulator Update Status", msg );
                }
            }
        } );
    }
}
