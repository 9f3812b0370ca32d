/*
 * Builds the UpdatedFiles reply to a ResourceMonitor request, whose params carry a package path
 * and a status string. The monitor handler passes an empty path except with FilesModified.
 */
package com.nokia.wrt.wdesimchannel;

/**
 * EX : {"type":"ResourceMonitor","method":"UpdatedFiles","params":{"package":"path of
 *     appPkg","status":"FilesModified or NoChange" }} </p>
 */

public class WdeResMonitorRequest extends WdeRequest {

    @SuppressWarnings("unchecked")
    WdeResMonitorRequest(String path, String statusmsg) {
        put("type", "ResourceMonitor");
        put("method", "UpdatedFiles");
        WdeRequestParams parms = new WdeRequestParams();
        parms.put("package", path);
        parms.put("status", statusmsg);
        put("params", parms);
    }
}
