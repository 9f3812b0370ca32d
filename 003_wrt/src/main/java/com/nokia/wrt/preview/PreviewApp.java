package com.nokia.wrt.preview;

import com.nokia.wrt.Activator;
import com.nokia.wrt.wdesimchannel.WDESimChannel;
import com.nokia.wrt.wdesimchannel.WdePreviewRequest;

import org.eclipse.core.runtime.IStatus;

/**
 * Opens web apps in the simulator: starts the WDE sim channel and the simulator when needed, then
 * sends the preview request over the channel.
 */
public class PreviewApp {

	/**
	 * How long to wait for the channel to start and for the simulator to say Connected.
	 */
	private static final long START_TIMEOUT = 5000;

	private static final long CONNECT_TIMEOUT = 30000;

	/**
	 * Local preview of a package file.
	 */
	public static void startPreview(String wgtPath, boolean debug) {
		send(new WdePreviewRequest(wgtPath, debug ? 1 : 0), debug);
	}

	/**
	 * Preview of an uploaded web app, given its config URL and preview URL.
	 */
	public static void startPreview(String configURL, String previewURL, boolean debug) {
		send(new WdePreviewRequest(configURL, previewURL, debug ? 1 : 0), debug);
	}

	private static synchronized void send(WdePreviewRequest request, boolean debug) {
		if (!WDESimChannel.isStarted()) {
			WDESimChannel.getInstance().start();
			waitFor(false, START_TIMEOUT);
		}
		if (WDESimChannel.isStarted() && !WDESimChannel.isConnected()) {
			PreviewSimulator.launchMusketeer(debug);
			waitFor(true, CONNECT_TIMEOUT);
		}
		if (!WDESimChannel.isConnected()) {
			Activator.log(IStatus.ERROR, Messages.PreviewApp_ErrNotConnected, null);
			return;
		}
		WDESimChannel.write(request.toJSONString());
	}

	/**
	 * Waits until the channel is started, or connected when connected is true.
	 */
	private static void waitFor(boolean connected, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while ((connected ? !WDESimChannel.isConnected() : !WDESimChannel.isStarted())
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
