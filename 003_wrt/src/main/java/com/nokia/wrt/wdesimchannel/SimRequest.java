/*
 * Base for handlers of simulator messages. getRequestHandler builds a new handler chosen by the
 * type field and returns null for an unknown or missing type.
 */
package com.nokia.wrt.wdesimchannel;

import org.json.simple.JSONObject;

public abstract class SimRequest {
	public abstract void handleRequest(JSONObject request);

	public static SimRequest getRequestHandler(JSONObject request) {
		String type = (String) request.get("type");
		if ("ResourceMonitor".equals(type))
			return new ResMonitorRequestHandler();
		else if ("Connection".equals(type))
			return new ConnectionRequestHandler();
		else if ("Response".equals(type))
			return new ResponseHandler();

		return null;
	}
}
