// Stand-in for WTP Snippets' Logger: writes to the platform log of the snippets bundle.
package org.eclipse.wst.common.snippets.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class Logger {

	public static final String PLUGIN_ID = "org.eclipse.wst.common.snippets"; //$NON-NLS-1$

	public static final int WARNING = IStatus.WARNING;
	public static final int ERROR = IStatus.ERROR;

	/** Trace reading and writing of snippet definitions (debug option definition_persistence). */
	public static final boolean DEBUG_DEFINITION_PERSISTENCE = "true" //$NON-NLS-1$
			.equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/definition_persistence")); //$NON-NLS-1$

	public static void log(int level, String message) {
		log(level, message, null);
	}

	public static void log(int level, String message, Throwable exception) {
		ILog log = Platform.getLog(FrameworkUtil.getBundle(Logger.class));
		log.log(new Status(level, PLUGIN_ID, message == null ? "" : message, exception)); //$NON-NLS-1$
	}
}
