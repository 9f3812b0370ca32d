package com.nokia.ide.rcp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class IDEUtils {

	private static final int TIMEOUT = 10000;

	private IDEUtils() {
	}

	/**
	 * True when the URL answers: an HTTP server with a success code, any other protocol once
	 * connected.
	 */
	public static boolean isNWAvailable(String url) {
		try {
			URL u = new URL(url);
			prepareProxy(u);
			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				((HttpURLConnection) connection).disconnect();
				return code >= 200 && code < 300;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the content at url to os (not closed). */
	public static void copy(URL url, OutputStream os) throws IOException {
		prepareProxy(url);
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		InputStream is = new BufferedInputStream(connection.getInputStream());
		try {
			is.transferTo(os);
		} finally {
			is.close();
		}
	}

	/** The version of this product: the Bundle-Version of this plug-in. */
	public static String getWDEVersion() {
		return Activator.getDefault().getBundle().getVersion().toString();
	}

	/**
	 * Sets the JVM proxy for the URL's protocol from Eclipse's proxy settings, when they name a
	 * proxy for this URL.
	 */
	public static void prepareProxy(URL url) {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference<IProxyService> reference = context.getServiceReference(IProxyService.class);
		if (reference == null)
			return;
		IProxyService proxyService = context.getService(reference);
		try {
			if (proxyService == null)
				return;
			IProxyData[] proxies = proxyService.select(url.toURI());
			if (proxies.length > 0 && proxies[0].getHost() != null) {
				System.setProperty(url.getProtocol() + ".proxyHost", proxies[0].getHost()); //$NON-NLS-1$
				System.setProperty(url.getProtocol() + ".proxyPort", String.valueOf(proxies[0].getPort())); //$NON-NLS-1$
			}
		} catch (URISyntaxException e) {
			Activator.log(e);
		} finally {
			context.ungetService(reference);
		}
	}
}
