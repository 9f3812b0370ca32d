package com.nokia.wrt.webappmanager.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

/**
 * Client of the web app manager (WAM) server, which hosts uploaded web apps for preview.
 *
 * HTTP interface (base = "http://" + WAMClientConfiguration.getWebAppManagerHost(), host[:port];
 * through the configured HTTP proxy when one is set):
 *
 *  Full upload    POST {base}/webapps                       body: the .wgt (application/widget)
 *  Update         POST {base}/webapps/update?baseUrl=B&delete=P1&delete=P2...
 *                                                           body: a partial .wgt holding the added and
 *                                                           changed files (always with config.xml);
 *                                                           B = baseUrl of the earlier upload, Pn =
 *                                                           package-relative paths deleted since then
 *  Query          GET  {base}/webapps?email=E               web apps whose config.xml author e-mail is E
 *  (query values are URL-encoded UTF-8)
 *
 * Every response body is text/plain UTF-8 in java.util.Properties form (key=value lines).
 *  Upload/update success (HTTP 200): baseUrl (the folder the app's files are served from, config.xml
 *    at baseUrl/config.xml), startUrl (the start page), simulatorUrl (the page a simulator opens to
 *    preview the app), proxyHost (the preview host of simulatorUrl), parameterizedBaseUrl (the
 *    simulatorUrl without its host: path and query).
 *  Query success (HTTP 200): code=0 when the address has web apps, code=1 when it has none;
 *    count=N.
 *  Failure (HTTP 4xx/5xx): errorCode=N and message=text, N one of
 *    10 no package in the request, 11 package is not a zip, 12 no config.xml in the package,
 *    13 config.xml is not well-formed, 14 package too large, 15 config.xml lacks a Series 40
 *    runtime feature, 16 unknown baseUrl (update), 17 a deleted path is not in the web app,
 *    18 web app expired on the server, 19 server storage full, 20 too many uploads from this
 *    client, 21 internal server error, 22 service unavailable (maintenance).
 * A failure without an errorCode, or no answer at all, raises WAMException with code 0.
 */
public class WAMClient {

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 120000;

	private WAMClientConfiguration config = new WAMClientConfiguration();

	public WAMClient() {
	}

	public void setConfig(WAMClientConfiguration config) {
		this.config = config;
	}

	/**
	 * Uploads a whole web app package.
	 */
	public WAMPostResponse postWebApp(String wgtPath) throws WAMException {
		return toPostResponse(send("POST", "/webapps", new File(wgtPath))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Updates an uploaded web app with a partial package and the paths deleted since the last upload.
	 */
	public WAMPostResponse updateWebApp(String baseURL, String partialWgtPath, List<String> deletedPaths)
			throws WAMException {
		StringBuilder path = new StringBuilder("/webapps/update?baseUrl=").append(encode(baseURL)); //$NON-NLS-1$
		if (deletedPaths != null) {
			for (String deleted : deletedPaths) {
				path.append("&delete=").append(encode(deleted)); //$NON-NLS-1$
			}
		}
		return toPostResponse(send("POST", path.toString(), new File(partialWgtPath))); //$NON-NLS-1$
	}

	public QueryResponse queryWebAppByEmail(String email) throws WAMException {
		Properties answer = send("GET", "/webapps?email=" + encode(email), null); //$NON-NLS-1$ //$NON-NLS-2$
		int code;
		try {
			code = Integer.parseInt(answer.getProperty("code", "").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			throw new WAMException(0, "No query result code in the server's answer", e); //$NON-NLS-1$
		}
		return new QueryResponse(code);
	}

	private WAMPostResponse toPostResponse(Properties answer) throws WAMException {
		WAMPostResponse response = new WAMPostResponse();
		response.setBaseUrl(answer.getProperty("baseUrl")); //$NON-NLS-1$
		response.setStartUrl(answer.getProperty("startUrl")); //$NON-NLS-1$
		response.setSimulatorUrl(answer.getProperty("simulatorUrl")); //$NON-NLS-1$
		response.setProxyHost(answer.getProperty("proxyHost")); //$NON-NLS-1$
		response.setParameterizedBaseUrl(answer.getProperty("parameterizedBaseUrl")); //$NON-NLS-1$
		if (response.getBaseUrl() == null || response.getStartUrl() == null) {
			throw new WAMException(0, "The server's answer lacks baseUrl or startUrl", null); //$NON-NLS-1$
		}
		return response;
	}

	private Properties send(String method, String path, File body) throws WAMException {
		String host = config.getWebAppManagerHost();
		if (host == null || host.trim().length() == 0) {
			throw new WAMException(0, "No web app manager host configured", null); //$NON-NLS-1$
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + host.trim() + path); //$NON-NLS-1$
			if (config.getProxyHost() != null && config.getProxyHost().length() > 0) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(config.getProxyHost(), config.getProxyPort())));
			} else {
				connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/widget"); //$NON-NLS-1$ //$NON-NLS-2$
				connection.setFixedLengthStreamingMode(body.length());
				try (InputStream in = new FileInputStream(body); OutputStream out = connection.getOutputStream()) {
					in.transferTo(out);
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			Properties answer = read(in);
			if (status >= 400) {
				int code = 0;
				try {
					code = Integer.parseInt(answer.getProperty("errorCode", "0").trim()); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (NumberFormatException e) {
					// no usable code: 0
				}
				String message = answer.getProperty("message", "HTTP " + status); //$NON-NLS-1$ //$NON-NLS-2$
				throw new WAMException(code, message, null);
			}
			return answer;
		} catch (IOException e) {
			throw new WAMException(0, e.toString(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Properties read(InputStream in) throws IOException {
		Properties answer = new Properties();
		if (in != null) {
			try (InputStream is = in) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				is.transferTo(bytes);
				answer.load(new StringReader(bytes.toString("UTF-8"))); //$NON-NLS-1$
			}
		}
		return answer;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
