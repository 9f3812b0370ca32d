/*
 * Common JSON object type for messages sent to the simulator.
 */
package com.nokia.wrt.wdesimchannel;

import org.json.simple.JSONObject;

public abstract class WdeRequest extends JSONObject {

}
