/*
 * Builds the JSON message asking the simulator to preview a packaged web app as a SimCoreMessage
 * whose params hold the config file path and a debug int. The two-argument form asks for
 * LocalPreviewWebApp, and the three-argument form asks for CloudPreviewWebApp and adds a url.
 */
package com.nokia.wrt.wdesimchannel;

/**
 * "Example JSON:"
 * {
    "type":"SimCoreMessage",
    "method":"LocalPreviewWebApp",
    "params":
    {
    	"config":"wgt-file-path",
    	"debug":1 or 0
    }
    }

 */
public class WdePreviewRequest extends WdeRequest {
	@SuppressWarnings("unchecked")
	public WdePreviewRequest(String file, int debug) {
		put("type", "SimCoreMessage");
		put("method", "LocalPreviewWebApp");
		WdeRequestParams parms = new WdeRequestParams();
		parms.put("config", file);
		parms.put("debug", debug);
		put("params", parms);
	}

	@SuppressWarnings("unchecked")
	public WdePreviewRequest(String file, String url, int debug) {
		put("type", "SimCoreMessage");
		put("method", "CloudPreviewWebApp");
		WdeRequestParams parms = new WdeRequestParams();
		parms.put("config", file);
		parms.put("url", url);
		parms.put("debug", debug);
		put("params", parms);
	}
}
