package com.nokia.wrt.s40.preview;

import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.webappmanager.client.WAMPostResponse;

/**
 * Response of an S40 WAM operation.
 * 
 */
public class S40WAMResponse {
	
	private String prevURL;
	private String configURL;
	private WAMPostResponse wamResponse;
	private static final String ROOTFILE = "config.xml";
	
	/**
	 * Wraps the given WAM response.
	 * @param wamResponse response returned by the WAM server
	 */
	public S40WAMResponse(WAMPostResponse wamResponse){
		// Assigned first because checkAndAddTrailingSeparator reads this field.
		this.wamResponse = wamResponse;
		this.prevURL = wamResponse.getSimulatorUrl(); 
		configURL = checkAndAddTrailingSeparator(wamResponse.getBaseUrl()) + ROOTFILE;
	}
	
	private String checkAndAddTrailingSeparator(String baseURL) {
		baseURL = this.wamResponse.getBaseUrl();
		if(!baseURL.endsWith("/")) {
			baseURL = (baseURL + "/");
		}
		return baseURL;
	}
	
	/**
	 * @return the SimulatorUrl
	 */
	public String getPrevURL() {
		
		// Rewritten on every read. The stored simulator URL stays as the server returned it.
		return S40Util.replaceACAInUploadURL(prevURL);
	}
	
	/**
	 * @return the ConfigUrl
	 */
	public String getConfigURL() {
		return configURL;
	}
	
	public WAMPostResponse getWAMresponse() {
		return wamResponse;
	}
}
