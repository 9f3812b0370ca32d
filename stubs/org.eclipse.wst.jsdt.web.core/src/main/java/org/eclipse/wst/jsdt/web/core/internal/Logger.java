// Stand-in for JSDT Web's Logger: writes to the platform log.
package org.eclipse.wst.jsdt.web.core.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Logger {

	private static final String PLUGIN_ID = "org.eclipse.wst.jsdt.web.core"; //$NON-NLS-1$

	private Logger() {
	}

	public static void logException(Throwable exception) {
		ILog.of(Logger.class).log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(exception.getMessage()), exception));
	}
}
