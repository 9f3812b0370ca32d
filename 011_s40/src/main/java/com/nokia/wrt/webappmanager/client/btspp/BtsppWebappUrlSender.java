package com.nokia.wrt.webappmanager.client.btspp;

import com.nokia.wrt.webappmanager.client.WAMPostResponse;

import javax.microedition.io.StreamConnection;

/**
 * Sends the URL of an uploaded web app to the launcher MIDlet on a phone over a Bluetooth serial
 * port (BTSPP) connection.
 */
public interface BtsppWebappUrlSender {

	void sendWebappURL(StreamConnection connection, WAMPostResponse response) throws BtsppSenderException;
}
