/*
 * Answers the "queryWebAppByEmail" request by passing its parameter, possibly null, to
 * S40Util.queryWebAppByEmail and returning that result as JSON.
 */
package com.nokia.wrt.portal.actions;

import com.nokia.wrt.s40.S40Util;

public final class QueryWebAppbyMailAction extends PortalAction {
    @Override
    protected Object processRequest(String parameter) {
        return S40Util.queryWebAppByEmail(parameter);
    }

    @Override
    public String getKeyword() {
        return "queryWebAppByEmail";
    }
}
