package com.nokia.wrt.chromium.debug.core.internal.launch;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.core.WRTDebugPlugin;
import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.preview.Messages;
import com.nokia.wrt.preview.PreviewSimulator;
import com.nokia.wrt.preview.PreviewStatusListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.debug.core.model.JavascriptVmEmbedder.ConnectionToRemote;
import org.chromium.debug.core.model.JavascriptVmEmbedderFactory;
import org.chromium.debug.core.model.TabSelector;
import org.chromium.sdk.BrowserTab;
import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Launches web apps in the Web SDK Simulator. Run mode only starts a preview; debug mode validates
 * the project first and starts the preview in debug mode.
 */
public class SimulatorLaunchDelegate extends ChromiumLaunchDelegate
{
    /**
     * Appended as the last simulator argument for debug launches.
     */
    private final String DEBUG_FLAG = "-debug";
    /**
     * Connections opened during one establishBrowserProcess call; cleanupPendingConnections
     * disposes them all and resets the list to null.
     */
    private List<ConnectionToRemote> pendingConnections;

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration,
        String mode, IProgressMonitor monitor) throws CoreException
    {
        // Temporarily only allowing 1 launch at a time in the simulator
        checkForConflictingLaunches(configuration);

        return super.preLaunchCheck(configuration, mode, monitor);
    }

    @Override
    protected ConnectionToRemote establishBrowserProcess(
        ILaunchConfiguration config, IProgressMonitor monitor)
            throws CoreException
    {
        // List used to keep track of open connections for cleanup
        pendingConnections = new ArrayList<ConnectionToRemote>();

        String hostAddress = LaunchUtils.getRemoteAddress(config);
        int port = LaunchUtils.getRemotePort(config);
        if (LaunchUtils.LOCALHOST.equals(hostAddress)) {
            PreviewSimulator .launchMusketeer( true );
        }

        // Sort out where to open.  Assume for now that the url
        // launches the entry point for new projects.
        //TODO: Get more sophisticated completly with recognition of wrt specific
        // urls such as wrt:preview etc.
        final String remoteUrlStr = LaunchUtils.getRemoteURL(config);
        URL url = null;
        // With no URL attribute the project's preview file is opened instead.
        if (remoteUrlStr == null) {
            url = getProjectURL(config);
        } else {
            try {
                url = new URL(remoteUrlStr);
            } catch (MalformedURLException e) {
                WRTDebugPlugin.throwCoreException("Invalid remote URL", e);
            }
        }

        TabSelector selector = new WRTTabSelector(url);

        ConnectionToRemote connection = null;
        JavascriptVmEmbedder.VmConnector vm;
        trace("started Musketeer, not yet connected");

        // Connect using the chrome DevTools protocol to the newly launched browser instance.
        // Can't expect to connect immediately but need to loop until
        // some time limit has expired
        boolean gotFirstConnection = false;
        CoreException lastConnectionFailure = null;
        // Retries for up to 30 seconds, pausing 1 s before each attempt, so at most about 30
        // attempts.
        final long timeout = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < timeout) {
            // Reset on every pass so a failure is judged by the current attempt only.
            gotFirstConnection = false;
            try {
                // Cancelling leaves the loop, possibly with no connection.
                if (monitor.isCanceled()) {
                    break;
                }
                Thread.sleep(1000);
                connection = JavascriptVmEmbedderFactory.connectToChromeDevTools(hostAddress, port,
                    getLoggerFactory(),
                    selector);
                // Tracked right away so it is disposed even if a later step fails.
                pendingConnections.add(connection);
                //Once we have managed to create a connection socket end launch.tab communication with
                //socket is initiated, i.e. give the mussketeer time to reopen a page
                gotFirstConnection = true;
                vm = connection.selectVm();
                // Null means no debuggable page. url is non-null here because both branches above
                // either set it or throw.
                if (vm == null) {
                    // We are connected but Musketeer isn't hosting a page we can debug.
                    // Launch one.
                    connection = JavascriptVmEmbedderFactory.connectToChromeDevTools_launchTab(hostAddress, port,
                        url.toExternalForm(),
                        getLoggerFactory());
                    pendingConnections.add(connection);
                }
                trace("connected to Musketeer");
            } catch (InterruptedException e) {
                WRTDebugPlugin.log(e);
                continue;
            } catch (CoreException e) {
                lastConnectionFailure = e;
                trace("attempt to connect failed - " + e.getMessage());
                // A failure before any connection, such as a simulator still starting, is retried;
                // a failure after a connection ends the loop.
                if (!gotFirstConnection) {
                    continue;
                }
                trace("exiting retry loop: list_tabs succeeded but launch_tab failed");
            }
            // Reached after a success or after a failure that followed a connection.
            break;
        }
        if (connection == null) {
            if (!gotFirstConnection) {
                trace("timed out or canceled, unable to connect to Musketeer");
            }
            // Rethrows the last attempt's error so the caller sees the underlying cause.
            if (lastConnectionFailure != null){
                WRTDebugPlugin.log(lastConnectionFailure);
                throw lastConnectionFailure;
            }
            // Only reached on timeout or cancel with no recorded failure; this call always throws.
            WRTDebugPlugin.throwCoreException("Unknown error connecting to Web SDK Simulator",null);
        }
        return connection;
    }

    @Override
    protected void debugLaunchCompleted(DebugTargetImpl target) throws CoreException
    {
        // Every connection tracked in pendingConnections is disposed and the list is dropped.
        cleanupPendingConnections();

        // HACK: Simulator doesn't currently reload APP. It appears that some
        // sort of state in the APP conflicts badly with the breakpoints being
        // installed.
        //TODO: Find a fix for the nullptr on none existing breakpoint.  Though
        //that doesn't appear to cause a cresh this may be why some break points are
        //skipped.
        JavascriptVm vm = target.getJavascriptEmbedder().getJavascriptVm();
        // Only a browser tab is told to reload; other VM kinds are left as they are.
        if (vm instanceof BrowserTab) {
            BrowserTab tab = (BrowserTab) vm;
            tab.evaluateJavaScript("window.location.reload();");
        }
    }

    /**
     * Rejects the launch if any WRT launch with the same address, compared case-insensitively, and
     * the same port still has a target that is neither disconnected nor terminated. Launches whose
     * target is not a DebugTargetImpl do not block.
     */
    private void checkForConflictingLaunches(ILaunchConfiguration config) throws CoreException
    {
        ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();

        final String hostAddress = LaunchUtils.getRemoteAddress(config);
        final int port = LaunchUtils.getRemotePort(config);

        for (ILaunch launch : launches) {
            if (LaunchUtils.isWRTLaunch(launch)) {
                ILaunchConfiguration currConfig = launch.getLaunchConfiguration();
                String currAddr = LaunchUtils.getRemoteAddress(currConfig);
                int currPort = LaunchUtils.getRemotePort(currConfig);
                if (hostAddress.equalsIgnoreCase(currAddr) && port == currPort) {
                    // A launch config with the same remote address exists. Check to
                    // see if it is "live"
                    IDebugTarget debugTarget = launch.getDebugTarget();
                    if (debugTarget instanceof DebugTargetImpl) {
                        DebugTargetImpl target  = (DebugTargetImpl) debugTarget;
                        if (!(target.isDisconnected() || target.isTerminated())) {
                            IStatus status = new Status(IStatus.ERROR, WRTDebugPlugin.PLUGIN_ID,
                                "Unable to start a new debug session. Only one web app can be debugged at a time in the simulator.");
                            throw new CoreException(status);
                        }
                    }
                }
            }
        }
    }


    private void checkForUnsupportedProject(ILaunchConfiguration config, String mode) throws CoreException
    {
        // Only debug mode is checked; Series 40 projects are rejected.
        if (ILaunchManager.DEBUG_MODE.equals(mode)) {
            // HACK ALERT:  Series 40 is something of a special case.
            //  1. The global CEFWebkit needs updates
            //  2. The sdk needs to update the reported platform name
            //  3. Probably (doubtless?) loads of other small things
            //  4. Most urgently, projects need to be generated with the messaging bridge.
            //
            // An important issue in the meantime is that a new keepcontentinfo file
            // is needed for all files (css etc.) if inline source mapping is enabled.
            //
            IProject project = LaunchUtils.getProject(config);

            if (project.hasNature("com.nokia.wrt.s40.S40ProjectNature")) //$NON-NLS-1$
            {
                IStatus status = new Status(IStatus.ERROR, WRTDebugPlugin.PLUGIN_ID,
                    "Debugging is not available for Series 40 projects. "
                    + "Please use Web Inspector in the Web SDK Simulator");
                throw new CoreException(status);
            }
        }
    }

    /**
     * A second call does nothing because the list is set to null after disposal.
     */
    private void cleanupPendingConnections()
    {
        // Make sure the sockets are cleaned up.
        if (pendingConnections != null) {
            for (ConnectionToRemote c : pendingConnections) {
                // The one we care about is a live connection if one exists.
                c.disposeConnection();
            }
            pendingConnections = null;
        }
    }

    @Override
    protected void doRunLaunch(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor)
        throws CoreException
    {
        // Run mode only previews the project; no debug target is created.
        IProject project = LaunchUtils.getProject(config);
        ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
        if (type == null) {
            WRTDebugPlugin.throwCoreException("Invalid Web Runtime project, unable to launch.", null);
        }

        IPreviewHandler previewHandler = type.getPreviewHandler();
        previewHandler.setDebugMode(false);
        scheduleJobforPreview(previewHandler, project);
    }

    @Override
    protected void doDebugLaunch(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor)
        throws CoreException
    {
        IProject project = LaunchUtils.getProject(config);
        ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
        if (type == null) {
            WRTDebugPlugin.throwCoreException("Invalid Web Runtime project, unable to launch.", null);
        }

        IValidator validator = type.getValidator();
        PreviewStatusListener previewStatListener = new PreviewStatusListener();
        // On validation failure a status is emitted and no preview starts.
        if (validator.validate(project))
        {
            IFile configFile = project.getFile("config.xml");
            String[] cmdArgs = PreviewSimulator.constructAppString(configFile.getLocationURI().toASCIIString(), false);

            // Null arguments mean no preview is started and no status is emitted.
            if(cmdArgs != null)
            {
                // Add associated flag and arguments for debugging
                String[] cmd = new String[cmdArgs.length + 1];
                System.arraycopy(cmdArgs, 0, cmd, 0, cmdArgs.length);
                cmd[cmdArgs.length] = DEBUG_FLAG;

                cmdArgs = cmd;

                IPreviewHandler previewHandler = type.getPreviewHandler();
                previewHandler.setDebugMode(true);
                scheduleJobforPreview(previewHandler, project);
            }
        }
        else
        {
            WRTStatus wrtStatus = new WRTStatus();
            wrtStatus.setStatusSource(Messages.PreviewSimulatorActionDelegate_ErrInProject);
            wrtStatus.setStatusDescription(Messages.PreviewSimulatorActionDelegate_MsgCannotLaunhSimulator);
            previewStatListener.emitStatus(wrtStatus);
        }

        // This method adds no debug target itself, so the launch is removed unless something else
        // has added one.
        if (!launch.hasChildren()) {
            // Remove the launch that aborted
            DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
        }
    }

    /**
     * The preview runs in a user-visible job at interactive priority, so the launch returns before
     * the preview finishes.
     */
    private void scheduleJobforPreview(final IPreviewHandler previewHandler, final IProject project)
    {
        Job previewJob = new Job(Messages.PreviewSimulatorActionDelegate_JobName) {
            @Override
            public IStatus run(IProgressMonitor monitor)
            {
                PreviewStatusListener previewStatListener = new PreviewStatusListener();
                // A null handler is reported as a status instead of failing the job.
                if (previewHandler != null)
                {
                    previewHandler.setStatusListener(previewStatListener);
                    previewHandler.handlePreview(project, monitor);
                }
                else
                {
                    WRTStatus wrtStatus = new WRTStatus();
                    wrtStatus.setStatusSource(Messages.PreviewSimulatorActionDelegate_ErrInProject);
                    wrtStatus.setStatusDescription(Messages.PreviewSimulatorActionDelegate_NoPreviewHandlerDefined);
                    previewStatListener.emitStatus(wrtStatus);
                }

                // Closed on both branches. The job always reports OK, so problems surface only
                // through the listener.
                previewStatListener.close();
                monitor.done();
                return Status.OK_STATUS;
            }
        };

        previewJob.setUser(true);
        previewJob.setPriority(Job.INTERACTIVE);
        previewJob.schedule();
    }

    /**
     * Only disposes connections; the base class finally block then tears down the target and the
     * launch.
     */
    @Override
    protected void handleAttachFailure() throws CoreException
    {
        // Dispose of any connections opened while connecting
        cleanupPendingConnections();
    }



}
