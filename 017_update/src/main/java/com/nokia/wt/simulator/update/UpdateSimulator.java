/*
 * Carries out the simulator update for the running OS, with one enum constant per supported OS
 * supplying how to close the simulator and, where needed, its own extraction. execute drives the
 * sequence: find the archive in this bundle, close any running simulator, extract, start the new
 * simulator, wait two seconds and close it again. Each exit path hands its status to
 * runPostRoutine, which cleans temporary files and stores the bundle version with a success or
 * pending status in configuration preferences. Paths and command names come from Messages keys,
 * several built from Platform.getOS().
 */
package com.nokia.wt.simulator.update;

import com.nokia.wt.simulator.update.io.FileUtil;
import com.nokia.wt.simulator.update.io.UnZip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

public enum UpdateSimulator
{
    /**
     * Windows closes the simulator through a cscript script, extracts with UnZip beside the
     * install dir, swaps directories, and removes its extract folder from the temporary directory
     * afterward.
     */
    SIM_WIN_UPDATE
    {
        @Override
        public void cleanupTemp()
        {
            // Deletion runs on a separate thread so cleanupTemp returns at once; shutdown lets
            // that thread exit after its one task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                	File tempDir = FileUtil.getTemporaryDirectory();
                	// The folder name comes from the win32_extract_name key, and the folder is
                	// deleted only if it exists.
                	File tempSimDir = new File( tempDir, Messages.getString( "win32_extract_name" ) );
                    if ( tempSimDir.exists() )
                    {
                        FileUtil.deleteDirectory( tempSimDir );
                    }
                }
            } );
            executor.shutdown();
        }

        // Resolves the close script from the bundle and runs it with cscript. A missing or
        // unreadable script is an ERROR, which stops execute before extraction.
        @Override
        public IStatus closeSimulatorifRunning()
        {
            IStatus status = null;

            File scriptFile = null;
            try
            {
                scriptFile = getResourcefromBundle( getScriptPath() );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                String failMsg = MessageFormat.format( Messages.getString( "close_script_error" ), "read" );
                status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", failMsg );
                Activator.log( status.getMessage(), e );
                return status;
            }

            if ( scriptFile == null )
            {
                String failMsg = MessageFormat.format( Messages.getString( "close_script_error" ), "find" );
                status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", failMsg );
                Activator.log( status.getMessage(), null );
                return status;
            }
            // //Nologo suppresses the cscript banner so the first output line read below comes
            // from the script. The last argument is this OS's simulator executable name.
            String[] cmd = new String[] { "cscript", "//Nologo", scriptFile.getAbsolutePath(),
                    Messages.getString( Platform.getOS() + "_SIM_EXE" ) };

            ProcessBuilder pb = new ProcessBuilder( cmd );

            try
            {
                Process process = pb.start();
                BufferedReader input = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
                String line = input.readLine();

                // Only a first output line equal to kill_sim_success yields OK; any other line (e.g.
                // the simulator is not running) is a warning, so the update goes on.
                if ( line != null && line.equals( Messages.getString( "kill_sim_success" ) ) )
                {
                    status = Status.OK_STATUS;
                }
                else
                {
                    String msg = MessageFormat.format( Messages.getString( "errorin_task_simulator" ), "closing" );
                    status = new Status( IStatus.WARNING, "com.nokia.wt.simulator.update", msg );
                }
                // Only the first line is read before the reader is closed; the process is not
                // waited on.
                input.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                String msg = MessageFormat.format( Messages.getString( "errorin_task_simulator" ), "closing" );
                status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", msg );
                Activator.log( status.getMessage(), e );
            }

            return status;
        }

        // Extracts into a side directory next to the install dir, moves the old install aside as a
        // backup, then renames the new folder into place. E.g. with install dir /a/sim the archive
        // unpacks under /a/sim_new, and its inner extract folder becomes /a/sim. The old tree sits
        // in /a/sim_old until the swap succeeds.
        @Override
        public IStatus extractContent( File file )
        {
            // First extract new simulator as sim_new
        	File simInstallPath = getSimInstallDir();
        	File tempDir = new File( simInstallPath.getAbsolutePath() + "_new" );
        	File tempSimDir = new File( tempDir, Messages.getString( "win32_extract_name") );
        	
            // Clears any inner folder left from an earlier run so a stale tree is not renamed into
            // place.
            FileUtil.deleteDirectory( tempSimDir );

            UnZip uz = new UnZip( true );
            try
            {
                IStatus status = uz.unZip( new FileInputStream( file ), tempDir.getAbsolutePath() );
                // On an unzip ERROR the whole side directory is removed and the install is
                // untouched.
                if ( status.getSeverity() == IStatus.ERROR )
                {
                    FileUtil.deleteDirectory( tempDir );
                    return status;
                }
            }
            catch ( FileNotFoundException e )
            {
                e.printStackTrace();
                IStatus status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                        Messages.getString( "read_archive_fail" ) );
                Activator.log( status.getMessage(), e );
                FileUtil.deleteDirectory( tempDir );
                return status;
            }

            // Next rename sim to sim_old
            File bkpDir = new File( simInstallPath.getParentFile(), simInstallPath.getName() + "_old" );
            // With no existing install there is nothing to back up, and the rename below installs
            // directly.
            if ( simInstallPath.exists() )
            {
                // renameTo reports failure by returning false rather than throwing; the update
                // then stops with the old install still in place.
                if ( !simInstallPath.renameTo( bkpDir ) )
                {
                    FileUtil.deleteDirectory( tempDir );
                    return new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                            Messages.getString( "win32_copy_fail" ) );
                }
            }

            // Rename new updated dir to sim
            if ( tempSimDir.renameTo( simInstallPath ) )
            {
                // The backup and the now-emptied side directory are dropped only after the new
                // tree is in place.
                FileUtil.deleteDirectory( bkpDir );
                FileUtil.deleteDirectory( tempDir );
                return Status.OK_STATUS;
            }
            else
            {
                // Oops roll back
                if ( bkpDir.exists() )
                    bkpDir.renameTo( simInstallPath );
            }
            // Reached after a failed swap, once any backup has been renamed back to the install
            // name; the side directory is removed and the update is reported as failed.
            FileUtil.deleteDirectory( tempDir );
            return new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                    Messages.getString( "win32_copy_fail" ) );
        }
    },
    /**
     * macOS closes the simulator with the macosx_kill_cmd command. It extracts through the shared
     * script after copying the archive to the temporary directory.
     */
    SIM_MACOSX_UPDATE
    {

        @Override
        public IStatus closeSimulatorifRunning()
        {
            return closeSimulator( Messages.getString( "macosx_kill_cmd" ) );
        }

        /** Simulator update copies the updated zip to the temp dir before
         * extracting it **/
        @Override
        public IStatus extractContent( File file )
        {

            // Move zip file to tmp dir
            File tempArc = new File( FileUtil.getTemporaryDirectory(), file.getName() );
            try
            {
                // A previous copy with the same name is deleted first; if it cannot be, extraction
                // fails with extract_error instead of copying over it.
                if ( tempArc.exists() )
                    if ( !tempArc.delete() )
                    {
                        return new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                                Messages.getString( "extract_error" ) );
                    }
                FileUtil.copyFile( file, tempArc );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                IStatus status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                        Messages.getString( "extract_error" ) );
                Activator.log( status.getMessage(), e );
                return status;
            }
            // The shared script receives the copy's path, so it works on the temporary copy rather
            // than the file inside the bundle.
            return super.extractContent( tempArc );
        }
    },
    /**
     * Linux uses the shared script extraction and closes the simulator with the linux_kill_cmd
     * command.
     */
    SIM_LINUX_UPDATE
    {
        @Override
        public IStatus closeSimulatorifRunning()
        {
            return closeSimulator( Messages.getString( "linux_kill_cmd" ) );
        }
    };

    /**
     * Resolved once per constant when the enum initializes; runPostRoutine reads its version for
     * the stored update version.
     */
    Bundle bundle = Platform.getBundle( "com.nokia.wt.simulator.update" );

    /**
     * Each constant must say how to stop a running simulator; execute treats only an ERROR result
     * as fatal.
     */
    public abstract IStatus closeSimulatorifRunning();

    /**
     * Keys are built from Platform.getOS(), e.g. win32_script_path or linux_script_path.
     */
    public String getScriptPath()
    {
        return Messages.getString( Platform.getOS() + "_script_path" );
    }

    public IStatus startSimulator()
    {
        File simInstallDir = getSimInstallDir();
        File simExe = new File( simInstallDir, Messages.getString( Platform.getOS() + "_SIM_EXE" ) );
        // Marks the file executable so a freshly extracted binary lacking that permission can be
        // launched.
        simExe.setExecutable( true );
        return runCmdwithPB( "starting", simExe.getAbsolutePath() );
    }

    /**
     * Starts the process without waiting or reading its output, so OK means only that the launch
     * succeeded.
     */
    private IStatus runCmdwithPB( String msg, String absolutePath )
    {
        ProcessBuilder pb = new ProcessBuilder( absolutePath );
        try
        {
            pb.start();
            return Status.OK_STATUS;
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            String errMsg = MessageFormat.format( Messages.getString( "errorin_task_simulator" ), msg );
            IStatus status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", errMsg );
            Activator.log( status.getMessage(), e );
            return status;
        }
    }

    /**
     * Resolves the OS-specific simulator directory against the parent of the IDE install location,
     * so the simulator sits beside the IDE folder. E.g. install path /opt/ide/ with a key value of
     * sim yields /opt/sim.
     */
    public static File getSimInstallDir()
    {
        String ideInstallDir = Platform.getInstallLocation().getURL().getPath();
        File ideInstallPath = new File( ideInstallDir );
        String simRelPath = Messages.getString( Platform.getOS() + "_SIM_DIR" );
        return new File( ideInstallPath.getParentFile(), simRelPath );
    }

    /**
     * Default extraction runs the OS script with three arguments: the temporary directory, the
     * archive path and the install dir. It waits for the script, and a zero exit code is OK. A
     * script absent from the bundle or unreadable is an ERROR.
     */
    public IStatus extractContent( File file )
    {
        IStatus status = null;
        File scriptFile = null;
        try
        {
            scriptFile = getResourcefromBundle( getScriptPath() );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            String failMsg = MessageFormat.format( Messages.getString( "update_script_error" ), "read" );
            status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", failMsg );
            Activator.log( status.getMessage(), e );
            return status;
        }

        if ( scriptFile == null )
        {
            String failMsg = MessageFormat.format( Messages.getString( "update_script_error" ), "find" );
            status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", failMsg );
            Activator.log( status.getMessage(), null );
            return status;
        }

        // Set before the call so the script can be run directly as the command.
        scriptFile.setExecutable( true );
        String[] cmd = new String[] { scriptFile.getAbsolutePath(),
                FileUtil.getTemporaryDirectory().getAbsolutePath(), file.getAbsolutePath(),
                getSimInstallDir().getAbsolutePath() };
        return runCmd( "extracting", true, cmd );
    }

    /**
     * With one element, the command string goes to Runtime.exec, which splits it on whitespace, so
     * a kill command with arguments still works. Several elements go to ProcessBuilder as separate
     * arguments. With wait false the result is OK once the process starts, whatever it later does.
     */
    protected IStatus runCmd( String msg, boolean wait, String... cmd )
    {
        String errMsg = MessageFormat.format( Messages.getString( "errorin_task_simulator" ), msg );
        try
        {
            Process process = null;
            if ( cmd.length == 1 )
            {
                process = Runtime.getRuntime().exec( cmd[0] );
            }
            else
            {
                // The script's output is discarded (stderr with it), so a full pipe cannot block it
                // while waitFor waits.
                process = new ProcessBuilder( cmd ).redirectErrorStream( true )
                        .redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
            }

            if ( wait )
            {
                int exitCode = process.waitFor();

                // E.g. exit code 1 from the extract script returns ERROR with the
                // errorin_task_simulator text for extracting.
                if ( exitCode == 0 ) return Status.OK_STATUS;

                return new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", errMsg );
            }

            return Status.OK_STATUS;
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            IStatus status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", errMsg + e.getMessage() );
            Activator.log( status.getMessage(), e );
            return status;
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
            IStatus status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", errMsg + e.getMessage() );
            Activator.log( status.getMessage(), e );
            return status;
        }
    }

    /** cleanup Temp is required for win32 implementation check win32 overridden
     * implementation */
    public void cleanupTemp()
    {
    }

    /**
     * Runs the close command without waiting, so a failing kill command still reports OK unless it
     * cannot be started.
     */
    protected IStatus closeSimulator( String cmd )
    {
        return runCmd( "closing", false, cmd );
    }

    /**
     * Steps run strictly in order, and each ERROR ends the run early. Every exit path passes its
     * status to runPostRoutine, which stores success only for OK. A null monitor is allowed and
     * skips all progress reporting.
     */
    public IStatus execute( IProgressMonitor monitor )
    {
        // run the terminate, extract, run simulator

        IStatus status = null;
        if ( monitor != null )
        {
            monitor.beginTask( Messages.getString( "monitor_begin_tsk_msg" ), 4 );
        }

        File archiveFile = null;
        try
        {
            // The path comes from an OS-prefixed key, e.g. linux_archive_path, and is resolved
            // inside this bundle.
            archiveFile = getResourcefromBundle( getArchivePath() );
        }
        catch ( IOException e )
        {
            status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update",
                    Messages.getString( "read_archive_fail" ) );
            Activator.log( status.getMessage(), null );
            runPostRoutine( status );
            return status;
        }

        if ( archiveFile == null )
        {
            status = new Status( IStatus.ERROR, "com.nokia.wt.simulator.update", Messages.getString( "no_archive" ) );
            Activator.log( status.getMessage(), null );
            runPostRoutine( status );
            return status;
        }

        if ( monitor != null )
        {
            monitor.worked( 1 );
            monitor.setTaskName( Messages.getString( "monitor_terminate_msg" ) );
        }

        // check if any instance of simulator is open, if yes close it
        status = closeSimulatorifRunning();
        // A WARNING, such as the Windows script printing anything but the success line, does not
        // stop the update.
        if ( status.getSeverity() == IStatus.ERROR )
        {
            runPostRoutine( status );
            Activator.log( status.getMessage(), null );
            return status;
        }

        if ( monitor != null )
        {
            monitor.worked( 1 );
            monitor.setTaskName( Messages.getString( "monitor_extract_msg" ) );
        }
        // Populate new contents
        status = extractContent( archiveFile );
        if ( status.getSeverity() == IStatus.ERROR )
        {
            Activator.log( status.getMessage(), null );
            runPostRoutine( status );
            return status;
        }

        if ( monitor != null )
        {
            monitor.worked( 1 );
            monitor.setTaskName( Messages.getString( "monitor_launch_msg" ) );
        }

        // As part of update we should start the simulator instance here
        status = startSimulator();
        if ( status.getSeverity() == IStatus.ERROR )
        {
            Activator.log( status.getMessage(), null );
            runPostRoutine( status );
            return status;
        }

        if ( monitor != null )
        {
            monitor.worked( 1 );
            monitor.setTaskName( Messages.getString( "monitor_terminate_msg" ) );
        }

        // wait for the launched simulator instance to settle
        try
        {
            // Gives the started simulator two seconds before it is closed again; an interrupt is
            // only logged and the run continues.
            Thread.sleep( 2000 );
        }
        catch( InterruptedException e )
        {
            Activator.log( status.getMessage(), null );
        }
        
        // terminate the simulator instance that was updated
        status = closeSimulatorifRunning();
        if ( monitor != null )
        {
            monitor.worked( 1 );
        }

        // The final close status decides the stored result. On Windows a WARNING here stores
        // pending, so the startup check schedules the update again.
        runPostRoutine( status );
        return status;
    }

    /**
     * Temporary files are cleaned first. The preference write then runs on its own thread, so
     * callers return before it is flushed. Severity OK stores success, while INFO, WARNING and
     * ERROR store pending alongside the bundle version.
     */
    public void runPostRoutine( final IStatus status )
    {
        // cleanup temp work dir
        cleanupTemp();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {

                IScopeContext context = new ConfigurationScope();
                IEclipsePreferences eclipsePreferences = context.getNode( "com.nokia.wt.simulator.update" );

                // save the current version
                eclipsePreferences.put( UpdateConstants.UPDATE_VERSION, bundle.getVersion().toString() );
                String statMsg = status.getSeverity() == IStatus.OK ? UpdateConstants.SUCCESS
                        : UpdateConstants.PENDING;
                eclipsePreferences.put( UpdateConstants.UPDATE_STATUS, statMsg );

                try
                {
                    eclipsePreferences.flush();
                }
                catch ( BackingStoreException e )
                {
                    Activator.log( e.getMessage(), null );
                }
            }
        } );
        executor.shutdown();
    }

    /**
     * Returns null when the path is not in the bundle or the resolved file does not exist.
     * FileLocator.toFileURL may copy a packed bundle entry to a local cache, and its IOException
     * reaches the caller.
     */
    public File getResourcefromBundle( String filePath )
        throws IOException
    {
        Bundle bundle = Platform.getBundle( "com.nokia.wt.simulator.update" );
        URL url = FileLocator.find( bundle, new Path( filePath ), null );
        if ( url == null )
        {
            return null;
        }

        File file = null;
        URL fileURL = FileLocator.toFileURL( url );
        file = new File( fileURL.getPath() );
        if ( !file.exists() ) return null;
        return file;
    }

    public String getArchivePath()
    {
        return Messages.getString( Platform.getOS() + "_archive_path" );
    }

    /**
     * Maps Platform.getOS() to the matching constant and returns null for any other OS.
     */
    public static UpdateSimulator getCurrent()
    {
        String os = Platform.getOS();
        if ( Platform.OS_WIN32.equals( os ) )
        {
            return SIM_WIN_UPDATE;
        }
        else if ( Platform.OS_LINUX.equals( os ) )
        {
            return SIM_LINUX_UPDATE;
        }
        else if ( Platform.OS_MACOSX.equals( os ) )
        {
            return SIM_MACOSX_UPDATE;
        }
        return null;
    }
}
