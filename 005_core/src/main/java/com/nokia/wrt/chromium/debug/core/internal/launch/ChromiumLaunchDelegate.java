package com.nokia.wrt.chromium.debug.core.internal.launch;

import com.nokia.wrt.chromium.debug.core.IWrtConnectionLoggerFactory;
import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.core.WRTDebugPlugin;
import com.nokia.wrt.chromium.debug.core.internal.model.WRTWorkspaceBridge;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.debug.core.model.DestructingGuard;
import org.chromium.debug.core.model.JavascriptVmEmbedder.ConnectionToRemote;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.chromium.sdk.ConnectionLogger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base for WRT launches. Dispatches run and debug modes and, for debug, drives connect, attach and
 * cleanup; subclasses supply the browser connection and the attach-failure handling.
 */
abstract public class ChromiumLaunchDelegate extends LaunchConfigurationDelegate
{
    // Extension point for logger factories
    public static final String LOGGER_EXTENSION_ID = WRTDebugPlugin.PLUGIN_ID + ".loggerFactory"; //$NON-NLS-1$

    /**
     * Cached by launch() before either mode runs; initConnectionLogger passes it to the logger
     * factories.
     */
    private IProject project;
    /**
     * Reset by each debug launch and set by initConnectionLogger; getLoggerFactory hands out
     * whatever it holds when a logger is requested.
     */
    private ConnectionLogger connectionLogger;

    // Set TRACE to true to enable trace output to the console view
    // for launch progress.
    private static final boolean TRACE = true;

    @Override
    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode,
        IProgressMonitor monitor) throws CoreException
    {
        // The default implementation rebuilds the project if required.
        // This appears to cause the build target result to be selected
        // in the console page which is a little annoying.  The projects
        // auto-build anyway although this can be annoying if building
        // mininfied js.
        return false;
    }

    abstract protected ConnectionToRemote establishBrowserProcess(ILaunchConfiguration configuration,
        IProgressMonitor monitor) throws CoreException;
    /**
     * Runs after the target has joined the launch and before the guard is discharged; throwing
     * here makes the launch count as failed.
     */
    protected void debugLaunchCompleted(DebugTargetImpl target) throws CoreException {
    }
    /**
     * Called when attach returns false; the finally block below still tears down the target and
     * the launch afterwards.
     */
    abstract protected void handleAttachFailure() throws CoreException;


    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
        throws CoreException
    {
        // Cache the project for later use
        this.project = LaunchUtils.getProject(configuration);

        // Any mode other than run or debug fails with a CoreException.
        if (ILaunchManager.RUN_MODE.equals(mode)) {
            doRunLaunch(configuration, launch, monitor);
        } else if (ILaunchManager.DEBUG_MODE.equals(mode)) {
            doDebugLaunch(configuration, launch, monitor);
        } else {
            throw new CoreException(new Status(IStatus.ERROR, WRTDebugPlugin.PLUGIN_ID,
                "Unsupported launch mode:" + mode)); //$NON-NLS-1$
        }
    }

    protected void doDebugLaunch(ILaunchConfiguration configuration,ILaunch launch,
        IProgressMonitor monitor) throws CoreException
    {
        trace("begin launch");

        // Must run before establishBrowserProcess, which requests loggers through
        // getLoggerFactory. A launch without logging gets no logger of an earlier launch.
        connectionLogger = null;
        if (LaunchUtils.isProtocolLoggingEnabled(configuration)) {
            initConnectionLogger(launch);
        }

        // discharge() is only reached on success, while doFinally runs for every outcome.
        DestructingGuard guard = new DestructingGuard();
        boolean success = false;
        DebugTargetImpl target = null;
        try {
            ConnectionToRemote connection = establishBrowserProcess(configuration, monitor);

            // At this point we have a connection set up into the browser.
            target = new DebugTargetImpl(launch, new WRTWorkspaceBridge.Factory());
            // Only traces; nothing else happens when attach invokes it.
            Runnable attachCallback = new Runnable() {
                @Override
                public void run() {
                    trace("attach callback");
                }
            };
            boolean attached = target.attach(
                connection,
                guard,
                attachCallback,
                monitor);
            // Order matters: the target joins the launch before the hook runs, and success is set
            // only after discharge.
            if (attached) {
                launch.addDebugTarget(target);
                trace("attached");
                debugLaunchCompleted(target);
                guard.discharge();
                success = true;
                trace("launch successful");
                return;
            }
            trace("attach failed");
            handleAttachFailure();

        } finally {
            guard.doFinally();
            // Also runs when establishBrowserProcess throws, in which case target is still null.
            if (!success) {
                // attach() may have failed for reasons such as:
                // - overall time-out expired.  Possibly the message loop got
                //   stuck somehow
                // - disconnected because of intentional termination
                // - until now opened Musketeer did not support accepting
                //   multiple connections simultaneously so it was possible
                //   that the connection was accepted by a a connection attempt
                //   that we canceled e.g. above, case "if musketer is not yet fired up/open"
                trace("launch failed");
                if (target != null) {
                    // Target won't fire event on its own in this particular situation
                    target.setDisconnected(true);
                    target.fireTerminateEvent();
                }
                if (!launch.hasChildren()) {
                    // The launch may be empty at this point if the target didn't fire
                    // its terminate event.
                    DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
                }
            }
        }
    }

    protected void doRunLaunch(ILaunchConfiguration configuration, ILaunch launch,
        IProgressMonitor monitor) throws CoreException
    {
    }

    /**
     * Every registered factory whose debugModel matches DEBUG_MODEL_ID is asked in turn, and the
     * last result, even null, is kept. Objects not implementing the interface are skipped;
     * factories that fail to instantiate are logged and skipped.
     */
    protected void initConnectionLogger(ILaunch launch)
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(LOGGER_EXTENSION_ID);
        for (IConfigurationElement e : elements) {
            final String debugModel = e.getAttribute("debugModel"); //$NON-NLS-1$
            if (WRTDebugPlugin.DEBUG_MODEL_ID.equals(debugModel)) {
                try {
                    final Object extension = e.createExecutableExtension("class"); //$NON-NLS-1$
                    if (extension instanceof IWrtConnectionLoggerFactory) {
                        // For extensibility we assume it is OK to return null.
                        IWrtConnectionLoggerFactory factory = (IWrtConnectionLoggerFactory) extension;
                        connectionLogger = factory.createLogger(project, launch);
                    }
                } catch (CoreException x) {
                    WRTDebugPlugin.log(x);
                }
            }
        }
    }

    protected NamedConnectionLoggerFactory getLoggerFactory()
    {
        // Every created factory hands out the logger set up for this launch
        return new NamedConnectionLoggerFactory() {
            @Override
            public ConnectionLogger createLogger(String title) {
                // The title is ignored and the field is read at call time, so every connection
                // shares the same logger or null.
                return connectionLogger;
            }
        };
    }

    /**
     * Resolves the project type's preview resource to a file: URL. Every path either sets the
     * result or throws, so null is never returned.
     */
    protected URL getProjectURL(ILaunchConfiguration launchConfig)
            throws CoreException
    {
        URL result = null;
        try
        {
            // Look up the project in the workspace
            IProject project = LaunchUtils.getProject(launchConfig);

            // Get the preview resource, and convert it to a file url that can
            // be opened in the browser
            // No project, or none of a web app type, gives no type and so no preview file.
            ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
            String previewRes = type == null ? null : type.getPreviewResource();
            IResource previewFile = previewRes == null ? null : project.findMember(previewRes);
            if (previewFile != null && previewFile.exists()) {
                // Convert to file: url that can root correctly in musketeer
                URI locationURI = previewFile.getLocationURI();
                result = FileLocator.toFileURL(locationURI.toURL());
            } else {
                // throwCoreException always throws, so this branch never falls through to the
                // return.
                WRTDebugPlugin.throwCoreException("Invalid Web Runtime project, unable to launch.", null);
            }
        } catch (MalformedURLException e) {
            // A null message makes throwCoreException use the exception's own message.
            WRTDebugPlugin.throwCoreException(null,e);
        } catch (IOException e) {
            WRTDebugPlugin.throwCoreException(null,e);
        }
        return result;
    }

    static protected void trace(String message)
    {
        // TRACE is a compile-time constant, so setting it to false removes the output entirely.
        if (TRACE) {
            System.out.println("LAUNCH:" + message);
        }
    }
}
