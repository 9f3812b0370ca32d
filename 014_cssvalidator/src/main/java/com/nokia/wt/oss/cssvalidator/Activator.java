package com.nokia.wt.oss.cssvalidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.nokia.wt.oss.cssvalidator"; //$NON-NLS-1$

	private static Activator INSTANCE;

	public Activator() {
		// The platform constructs the plug-in; until then getDefault returns null and log throws.
		INSTANCE = this;
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	public static void log(Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, null, e);
		getDefault().getLog().log(status);
	}
}
