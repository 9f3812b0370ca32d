package com.nokia.wt.s40.analytics;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.nokia.wt.s40.analytics"; //$NON-NLS-1$

	private static Activator INSTANCE;

	public Activator() {
		// The platform constructs the plug-in; until then getDefault returns null and log throws.
		INSTANCE = this;
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		registry.put("help", imageDescriptorFromPlugin(PLUGIN_ID, "icons/help_16x16.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void log(Throwable e) {
		log(null, e);
	}

	public static void log(String message, Throwable e) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, message, e);
		getDefault().getLog().log(status);
	}
}
