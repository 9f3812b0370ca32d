package com.nokia.wrt.portal.addon;

import org.mortbay.util.ajax.JSON;

/**
 * An add-on of the catalogue; written to the portal page as a JSON object.
 */
public interface IAddon extends JSON.Convertible {

    String getId();

    String getName();

    /**
     * The address of the p2 update site the add-on is installed from.
     */
    String getUpdateSite();

    boolean isInstalled();

    boolean hasUpdate();

    boolean isSystem();

    /**
     * Opens the p2 install wizard for the add-on's feature.
     */
    void install();

    /**
     * Opens the p2 uninstall wizard for the add-on's feature.
     */
    void uninstall();
}
