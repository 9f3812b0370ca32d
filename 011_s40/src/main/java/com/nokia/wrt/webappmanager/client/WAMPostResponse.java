package com.nokia.wrt.webappmanager.client;

/**
 * The URLs the WAM server gives an uploaded web app (see WAMClient for their meaning).
 */
public class WAMPostResponse {

	private String baseUrl;
	private String startUrl;
	private String simulatorUrl;
	private String proxyHost;
	private String parameterizedBaseUrl;

	public WAMPostResponse() {
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	/**
	 * The simulator URL the server gave, or, for a response rebuilt from stored values, the
	 * parameterized base URL put on the proxy host: "http://proxy/preview?app=x" from proxy host
	 * "proxy" and parameterized URL "/preview?app=x", or "http://preview?app=x" as the IDE stores
	 * it (the simulator URL with its host cut out). Null when neither is known.
	 */
	public String getSimulatorUrl() {
		if (simulatorUrl != null || parameterizedBaseUrl == null) {
			return simulatorUrl;
		}
		if (proxyHost == null) {
			return parameterizedBaseUrl;
		}
		String rest = parameterizedBaseUrl;
		int scheme = rest.indexOf("://"); //$NON-NLS-1$
		if (scheme >= 0) {
			rest = "/" + rest.substring(scheme + 3); //$NON-NLS-1$
		} else if (!rest.startsWith("/")) { //$NON-NLS-1$
			rest = "/" + rest; //$NON-NLS-1$
		}
		return "http://" + proxyHost + rest; //$NON-NLS-1$
	}

	public void setSimulatorUrl(String simulatorUrl) {
		this.simulatorUrl = simulatorUrl;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setParameterizedBaseUrl(String parameterizedBaseUrl) {
		this.parameterizedBaseUrl = parameterizedBaseUrl;
	}
}
