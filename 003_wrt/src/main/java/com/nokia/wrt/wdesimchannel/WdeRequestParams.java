/*
 * JSON object used as the params entry of outgoing messages.
 */
package com.nokia.wrt.wdesimchannel;

import org.json.simple.JSONObject;

public class WdeRequestParams extends JSONObject {

}
