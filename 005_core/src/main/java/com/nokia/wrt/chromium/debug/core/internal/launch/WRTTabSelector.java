package com.nokia.wrt.chromium.debug.core.internal.launch;

import java.net.URL;
import java.util.List;

import org.chromium.debug.core.model.TabSelector;

/**
 * Picks the simulator tab that shows the launched web app: the tab whose URL is the app's URL,
 * compared without fragment and with "file:///" taken as "file:/".
 */
public class WRTTabSelector implements TabSelector
{
    private final String appUrl;

    public WRTTabSelector(URL url)
    {
        appUrl = normalize(url.toExternalForm());
    }

    @Override
    public String selectTab(List<String> tabUrls)
    {
        for (String tabUrl : tabUrls) {
            if (appUrl.equals(normalize(tabUrl))) {
                return tabUrl;
            }
        }
        // None shows the app: the launch opens a tab for it instead.
        return null;
    }

    private static String normalize(String url)
    {
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        if (url.startsWith("file:///")) { //$NON-NLS-1$
            url = "file:/" + url.substring(8); //$NON-NLS-1$
        }
        return url;
    }
}
