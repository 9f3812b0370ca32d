/*
 * Keeps the plug-in instance that the platform creates so static code can reach it, and writes
 * error statuses under this plug-in's id to its log.
 */
package com.nokia.wrt.jsdt;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.nokia.wrt.jsdt"; //$NON-NLS-1$

	private static Activator INSTANCE;

	public Activator() {
		INSTANCE = this;
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	/**
	 * Logs at ERROR severity; the message may be null.
	 */
	public static void log(String message, Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
		// Until the constructor has run, getDefault() returns null, so logging before then throws
		// a NullPointerException.
		getDefault().getLog().log(status);
	}
}
