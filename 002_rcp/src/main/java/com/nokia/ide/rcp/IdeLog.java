/*
 * Logs errors into the log of whichever plug-in the caller passes, tagging each status with that
 * plug-in's bundle symbolic name; a null message falls back to the throwable's message.
 */
package com.nokia.ide.rcp;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class IdeLog {

	private IdeLog() {
	}

	public static void logError(Plugin plugin, String message, Throwable e) {
		if (message == null && e != null)
			message = e.getMessage();
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message, e));
	}

	public static void logError(Plugin plugin, String message) {
		logError(plugin, message, null);
	}
}
