/*
 * Reads the web runtime debugger's settings from a launch configuration, falling back to a default
 * when a value is absent. Every getter catches CoreException, logs it through WRTDebugPlugin.log
 * and returns its default, so callers never have to handle that exception. An empty attribute
 * counts as absent: the address becomes the loopback address, the port becomes DEFAULT_PORT, and
 * the project, URL and log file become null.
 */
package com.nokia.wrt.chromium.debug.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A collection of utility functions for manipulating launch configurations
 */
public abstract class LaunchUtils
{
    // Launch Config attributes
    public static final String LOCALHOST = "127.0.0.1"; //$NON-NLS-1$
    /**
     * Port used when the port attribute is empty or cannot be parsed as an integer.
     */
    public static final int DEFAULT_PORT = 9222;
    public static final String LAUNCH_CONFIG_ID = "com.nokia.wrt.chromium.debug.ui.WRTLaunchConfiguration"; //$NON-NLS-1$
    public static final String PROJECT_ATTR = "com.nokia.wrt.project"; //$NON-NLS-1$
    public static final String PROTOCOL_LOGGING_ATTR = "com.nokia.wrt.protocol.logging"; //$NON-NLS-1$
    public static final String REMOTE_ADDRESS_ATTR = "com.nokia.wrt.remote.address"; //$NON-NLS-1$
    public static final String REMOTE_PORT_ATTR = "com.nokia.wrt.remote.port"; //$NON-NLS-1$
    public static final String REMOTE_URL_ATTR = "com.nokia.wrt.remote.url"; //$NON-NLS-1$
    public static final String PLAYBACK_LOG_FILE_ATTR = "com.nokia.wrt.remote.logfile"; //$NON-NLS-1$


    /**
     * @return true if the launch configuration launches the Web Runtime plugin
     */
    public static boolean isWRTLaunch(ILaunch launch)
    {
        boolean result = false;
        try {
            // Grab launch configuration id
            ILaunchConfiguration config = launch.getLaunchConfiguration();
            // A launch without a configuration is not a WRT launch.
            String launchConfigID = config == null ? null : config.getType().getIdentifier();
            // Calling equals on the constant makes a null identifier (no configuration) yield
            // false rather than throw.
            result = LAUNCH_CONFIG_ID.equals(launchConfigID);
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        return result;
    }

    public static IProject getProject(ILaunchConfiguration launchConfiguration)
    {
        IProject result = null;
        try {
            // An empty or missing name yields null; otherwise the workspace handle is returned,
            // which may name a project that does not exist.
            String projectName = launchConfiguration.getAttribute(PROJECT_ATTR, ""); //$NON-NLS-1$
            if (projectName.length() > 0) {
                // Look up the project in the workspace
                result = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            }
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        return result;
    }

    /**
     * Returns true if the launch configuration has enabled logging of the
     * Web Inspector protocol sent over the connection to remote.
     */
    public static boolean isProtocolLoggingEnabled(ILaunchConfiguration launchConfiguration)
    {
        boolean result = false;
        try
        {
            String logging = launchConfiguration.getAttribute(PROTOCOL_LOGGING_ATTR, ""); //$NON-NLS-1$
            // Only the exact lowercase string "true" enables logging; "TRUE", "yes" or an empty
            // value leave it disabled.
            if (Boolean.TRUE.toString().equals(logging)) {
                result = true;
            }
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        return result;
    }

    public static String getRemoteAddress(ILaunchConfiguration launchConfiguration)
    {
        String result = LOCALHOST;
        try {
            result = launchConfiguration.getAttribute(REMOTE_ADDRESS_ATTR, result);
            // An attribute that is present but empty also falls back to the loopback address.
            if (result.length() == 0) {
                result = LOCALHOST;
            }
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        return result;
    }

    public static int getRemotePort(ILaunchConfiguration launchConfiguration)
    {
        int result = DEFAULT_PORT;
        try {
            String port = launchConfiguration.getAttribute(REMOTE_PORT_ATTR, ""); //$NON-NLS-1$
            if (port.length() > 0) {
                try {
                    // For example "9333" gives 9333, while "abc" or " 9333" throws
                    // NumberFormatException, which is swallowed here, so the result stays at 9222.
                    result = Integer.valueOf(port);
                } catch (NumberFormatException e) {
                }
            }
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        return result;
    }

    public static String getRemoteURL(ILaunchConfiguration launchConfiguration)
    {
        String result = "";  //$NON-NLS-1$
        try {
            result = launchConfiguration.getAttribute(REMOTE_URL_ATTR, result);
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        // Empty is turned into null so callers can test for absence; the simulator delegate then
        // falls back to the project's preview URL.
        return result.length() > 0 ? result : null;
    }

    public static String getPlaybackLogfile(ILaunchConfiguration launchConfiguration)
    {
        String result = "";  //$NON-NLS-1$
        try {
            result = launchConfiguration.getAttribute(PLAYBACK_LOG_FILE_ATTR, result);
        } catch (CoreException e) {
            WRTDebugPlugin.log(e);
        }
        // As with the remote URL, null means no playback log file was configured.
        return result.length() > 0 ? result : null;
    }

}
