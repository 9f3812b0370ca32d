package com.nokia.wrt.webappmanager.client.btspp;

import com.nokia.wrt.webappmanager.client.WAMPostResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.microedition.io.StreamConnection;

/**
 * Writes the web app's start URL framed by the same markers the USB launcher reads
 * ("#&!@%*#&!@%*" URL "##&&!!@@%%**", UTF-8), then closes the connection.
 */
public class BtsppWebappUrlSenderImpl implements BtsppWebappUrlSender {

	private static final String START_OF_URL = "#&!@%*#&!@%*"; //$NON-NLS-1$
	private static final String END_OF_URL = "##&&!!@@%%**"; //$NON-NLS-1$

	public BtsppWebappUrlSenderImpl() {
	}

	public void sendWebappURL(StreamConnection connection, WAMPostResponse response) throws BtsppSenderException {
		String url = response.getStartUrl();
		if (url == null) {
			throw new BtsppSenderException("No start URL to send", null); //$NON-NLS-1$
		}
		try {
			try (OutputStream out = connection.openOutputStream()) {
				out.write((START_OF_URL + url + END_OF_URL).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			throw new BtsppSenderException(e.getMessage(), e);
		}
	}
}
