/*
 * Holds one URL's proxy type, host and port, plus the direct and system-proxy flags.
 */
package com.nokia.wrt.s40.handlers;

class ProxyInfo {
    public String proxyType;
    public String proxyHost;
    public int proxyPort;
    public boolean isDirect;
    public boolean isSystem;

}
