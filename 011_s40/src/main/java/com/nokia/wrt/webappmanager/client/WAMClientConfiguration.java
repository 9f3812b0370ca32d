package com.nokia.wrt.webappmanager.client;

/**
 * Where the WAM server is and how to reach it.
 */
public class WAMClientConfiguration {

	private String webAppManagerHost;
	private String proxyHost;
	private int proxyPort;

	public WAMClientConfiguration() {
	}

	public String getWebAppManagerHost() {
		return webAppManagerHost;
	}

	/**
	 * @param host the server's host name, optionally with ":port", without a scheme
	 */
	public void setWebAppManagerHost(String host) {
		this.webAppManagerHost = host;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
}
