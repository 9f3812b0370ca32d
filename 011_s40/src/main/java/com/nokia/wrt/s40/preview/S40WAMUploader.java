package com.nokia.wrt.s40.preview;

import com.nokia.wrt.Activator;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.webappmanager.client.QueryResponse;
import com.nokia.wrt.webappmanager.client.WAMClient;
import com.nokia.wrt.webappmanager.client.WAMClientConfiguration;
import com.nokia.wrt.webappmanager.client.WAMException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IStatus;

/**
 * Has only static methods. Each call builds a new WAMClient.
 */
public final class S40WAMUploader {
	/*
	 * upload the widget to WAM server.
	 * @param pkgFile - packaged widget file.
	 * @throws WAMException - WAMException
	 */
	public static S40WAMResponse uploadWidget(File pkgFile) throws WAMException {
		// Uploads and updates go to getWAMHost, while queryWebAppByEmail goes to
		// getProductionWAMHost.
		WAMClient wamClient = getWAMClient(S40Util.getWAMHost());
		return new S40WAMResponse(wamClient.postWebApp(pkgFile.getAbsolutePath()));
	}
	/*
	 * update the already uploaded widget to WAM server.
	 * @param baseURL - base URL of the uploaded widget.
	 * @param webAppPath - path of the widget.
	 * @param deletedFiles - files deleted since the last upload.
	 * @throws WAMException - WAMException
	 */
	public static S40WAMResponse updateWebApp(final String baseURL, final String webAppPath, List<String> deletedFiles) throws WAMException {
		WAMClient wamClient = getWAMClient(S40Util.getWAMHost());
		return new S40WAMResponse(wamClient.updateWebApp(baseURL, webAppPath,
				deletedFiles));
	}
	/**
	 * Function returns WAMClient
	 */
    private static WAMClient getWAMClient(String wamHost) {
        WAMClientConfiguration config = new WAMClientConfiguration();
        URL url;
        try {
            final String upload_url = "http://" + wamHost;
            url = new URL(upload_url);

            final IProxyService proxyService = Activator.getProxyService();
            // Only the first proxy entry is used. If the service returns nothing, no proxy is set
            // and the client connects directly.
            final IProxyData[] proxyData = proxyService.select(url.toURI());
            if (proxyData != null && proxyData.length > 0) {
                String host = proxyData[0].getHost();
                int port = proxyData[0].getPort();
                config.setProxyHost(host);
                config.setProxyPort(port);
            }
        } catch (MalformedURLException e) {
            // URL errors are only logged. A client is still returned, without proxy settings.
            Activator.log(IStatus.ERROR, S40Messages.PreviewErrorWhileUploading, e);
        } catch (URISyntaxException e) {
			Activator.log(IStatus.ERROR,
					S40Messages.PreviewErrorWhileUploading, e);
		}
        config.setWebAppManagerHost(wamHost);
        WAMClient wamClient = new WAMClient();
        wamClient.setConfig(config);
        return wamClient;
    }
    
	/*
	 * Query the widget from the WAM server based on the given email address
	 * 
	 * @param emailAddress - EmailAddress.
	 * 
	 * @throws WAMException - WAMException
	 */
	public static QueryResponse queryWebAppByEmail(String emailAddress) throws WAMException {
		WAMClient wamClient = getWAMClient(S40Util.getProductionWAMHost());
		return wamClient.queryWebAppByEmail(emailAddress);
	}
}
