package com.nokia.wrt.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Activator of the non-UI core plug-in.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.nokia.wrt.core"; //$NON-NLS-1$

	private static Activator INSTANCE;

	public Activator() {
		// The platform constructs the plug-in; until then getDefault returns null.
		INSTANCE = this;
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	public static void log(Throwable e) {
		log(e.getMessage(), e);
	}

	/**
	 * Logs an error; when the plug-in is not running (plain unit use) it goes to stderr.
	 */
	public static void log(String msg, Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, msg, e);
		if (getDefault() != null) {
			getDefault().getLog().log(status);
		} else {
			System.err.println(msg);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}
}
