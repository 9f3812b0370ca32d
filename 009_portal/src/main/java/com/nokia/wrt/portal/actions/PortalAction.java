/*
 * Serves as the base for portal request handlers. process takes the first value of the parameter
 * named by the subclass keyword, passes it to processRequest, and writes the result as UTF-8 JSON
 * to the stream without closing it.
 */
package com.nokia.wrt.portal.actions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.mortbay.util.ajax.JSON;

public abstract class PortalAction {

    public void process(Map<String, String[]> parameterMap, OutputStream os)
            throws IOException {
        String[] values = parameterMap.get(getKeyword());
        String param = null;
        // A missing or empty value array leaves param null, so every processRequest must accept
        // null.
        if (values != null && values.length > 0) {
            param = values[0];
        }
        Object result = processRequest(param);
        String response = JSON.toString(result);
        os.write(response.getBytes("UTF-8"));
    }

    protected Object processRequest(String parameter) {
        return null;
    }

    /**
     * Get keyword
     * 
     * @return keyword
     */
    public abstract String getKeyword();
}
