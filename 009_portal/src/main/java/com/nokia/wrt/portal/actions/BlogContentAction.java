/*
 * Streams the blog page for the request's first "blogcontent" value straight into the response,
 * unlike the base action, which JSON-encodes a result. The value is mapped to a URL through the
 * portal preferences, and the response stream is closed once the copy ends or fails.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.PortalPreferences;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

public final class BlogContentAction extends PortalAction {

    @Override
    public void process(Map<String, String[]> parameterMap, OutputStream os) throws IOException {
        String[] values = parameterMap.get(getKeyword());
        if (values != null && values.length > 0) {

            String link = PortalPreferences.getBlogUrl(values[0]);
            // When no blog URL is mapped, nothing is written and the stream is left open.
            if (link != null) {
                URL url = new URL(link);
                try {
                    copy(url, os);
                } finally {
                    os.close();
                }
            }
        }
    }

    private void copy(URL url, OutputStream os) throws IOException {
        // prepare proxy
        PortalPlugin.getDefault().prepareProxy(url);      
        
        InputStream is = null;
        // The 64 KB buffer is reused for every read, and only the r bytes filled by each read are
        // written.
        byte[] buf = new byte[64 * 1024];
        int r;
        try {
            is = new BufferedInputStream(url.openStream());
            // The loop ends only when read returns -1 at end of stream.
            while ((r = is.read(buf)) >= 0) {
                os.write(buf, 0, r);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    @Override
    public String getKeyword() {
        return "blogcontent";
    }
}
