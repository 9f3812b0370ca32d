package com.nokia.wrt.wdesimchannel;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SimCommandProcessor {
	/**
	 * Parses the messages in the text, one after another, and dispatches each by type. Input that
	 * is not a JSON object, or has an unknown type, is ignored.
	 */
	public void accept(String message)
	{
		JSONParser parser = new JSONParser();
		Object parsed = null;
		String rest = null;
		try {
			parsed = parser.parse(message);
		}catch (ParseException e) {
			int pos = e.getPosition();
			// Retry with only the text before the parse error position; the text from there on
			// may hold the next message
			if (pos > 0) {
				String newMsg = message.substring(0, pos);
				rest = message.substring(pos).trim();
				try {
					parsed = parser.parse(newMsg);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		if ((parsed instanceof JSONObject)) {
			JSONObject msg = (JSONObject) parsed;
			SimRequest handler = SimRequest.getRequestHandler(msg);
			if (handler != null)
				handler.handleRequest(msg);
		}
		if (rest != null && rest.length() > 0)
			accept(rest);
	}

}
