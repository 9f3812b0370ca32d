/*
 * Holds the details of one add-on library (display name, lib directory, icon path, base URL,
 * plugin id, version and JSDT container ids), which the wizard, the label provider and the
 * metadata code read.
 */
package com.nokia.wrt.addon.library;

import java.net.URL;

/**
 * Class encapsulating a single add-on library.
 */
public class LibraryInfo {
    private String libraryName;
    private String directoryName;
    private String iconFile;
    private URL libraryURL;
    /**
     * Together with the directory, this is the key that AddonXMLMetaData uses to find the
     * library's addon entry.
     */
    private String pluginId;
    private String version;
    /**
     * Never null: it starts empty and the setter turns null into an empty array, so callers can
     * loop over it without a check.
     */
    private String[] jsdtContainerIds = new String[0];

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return this.libraryName;
    }

    public void setName(String name) {
        this.libraryName = name;
    }

    public void setDirectory(String directory) {
        this.directoryName = directory;
    }

    public String getDirectory() {
        return this.directoryName;
    }

    public String getIconFile() {
        return this.iconFile;
    }

    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    /**
     * Method for setting the base path to the library.
     */
    public void setURL(URL libraryurl) {
        this.libraryURL = libraryurl;
    }

    /**
     * Method for querying the base path to the library.
     */
    public URL getURL() {
        return this.libraryURL;
    }

    public void setPluginId(String plugin) {
        this.pluginId = plugin;
    }
    public String getPluginId() {
        return this.pluginId;
    }

    @Override
    public String toString() {
        // Without a name the default Object string is returned, so the result is never null.
        if (this.libraryName == null) {
            return super.toString();
        }
        return this.libraryName;
    }

    public String[] getJSDTContainerIds() {
        return this.jsdtContainerIds;
    }

    public void setJSDTContainerIds(String[] jsdtContainerIds) {
        this.jsdtContainerIds = jsdtContainerIds != null ? jsdtContainerIds : new String[0];
    }
}
