package com.nokia.wrt.s40;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.nokia.wrt.s40"; //$NON-NLS-1$

	private static Activator INSTANCE;

	public Activator() {
		// The platform constructs the plug-in; until then getDefault returns null and log throws.
		INSTANCE = this;
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	public static void log(Throwable e) {
		log(IStatus.ERROR, e.getMessage(), e);
	}

	/**
	 * Logs an error; the exception may be null.
	 */
	public static void log(String message, Throwable e) {
		log(IStatus.ERROR, message, e);
	}

	public static void log(int severity, String message, Throwable e) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, e));
	}

	/**
	 * The platform's proxy service (proxy settings of Preferences > Network Connections), or null
	 * when the net bundle does not provide one.
	 */
	public static IProxyService getProxyService() {
		BundleContext context = getDefault().getBundle().getBundleContext();
		ServiceReference<IProxyService> ref = context.getServiceReference(IProxyService.class);
		return ref == null ? null : context.getService(ref);
	}
}
