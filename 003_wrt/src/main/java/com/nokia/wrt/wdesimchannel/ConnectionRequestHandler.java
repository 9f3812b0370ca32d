/*
 * Turns a simulator Connection message into the channel's connection flag: "Connected" sets it,
 * "Disconnected" clears it, and any other method is ignored.
 */
package com.nokia.wrt.wdesimchannel;

import org.json.simple.JSONObject;

public class ConnectionRequestHandler extends SimRequest {

	@Override
	public void handleRequest(JSONObject request) {
		String method = (String) request.get("method");
		if ("Disconnected".equals(method))
			WDESimChannel.setConnectionStatus(false);
		else if ("Connected".equals(method))
			WDESimChannel.setConnectionStatus(true);
	}
}
