package com.nokia.wrt.chromium.debug.core;

import org.chromium.sdk.ConnectionLogger;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;

/**
 * Factory for connection loggers.  If the factory is able to create
 * a logger for a given web runtime project, it should return a
 * non-null value from createLogger().
 */
public interface IWrtConnectionLoggerFactory
{
    /**
     * Null is allowed and means no protocol logging for this project and launch.
     */
    ConnectionLogger createLogger(IProject project, ILaunch launch);
}
