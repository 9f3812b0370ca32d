/*
 * Holds the operating system name, version and architecture reported in the diagnostics log.
 */
package com.nokia.wrt.s40.handlers;

class OSInfo {
    public String osName;
    public String osVersion;
    public String osArch;
}
