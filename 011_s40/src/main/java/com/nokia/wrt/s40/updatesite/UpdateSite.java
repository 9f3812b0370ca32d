/*
 * Keeps only the WDE update site that matches the machine's geo location by removing the other
 * site from the p2 artifact and metadata repository managers. getGeoLocation reads the
 * "geo.location" key from server.conf in the install location. When that file is absent it derives
 * "China" or "Rest of the World" from the uploadHost system property. execute turns that value
 * into the nickname of the site to remove, and setUpdateSitePreferences records the bundle version
 * plus a success or pending flag for a given status.
 */
package com.nokia.wrt.s40.updatesite;

import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.equinox.internal.p2.ui.ProvUI;
import org.eclipse.equinox.internal.p2.ui.ProvUIActivator;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

public class UpdateSite {

    /**
     * Resolved against the platform install location by getGeoLocation.
     */
    private static final String CONFIG_FILE = "server.conf"; //$NON-NLS-1$

    private static final String LOCATION_ROW = "Rest of the World"; //$NON-NLS-1$

    private static final String LOCATION_CHINA = "China"; //$NON-NLS-1$

    private static final String UPDATE_SITE_NAME_ROW = "WDE Updates"; //$NON-NLS-1$

    private static final String UPDATE_SITE_NAME_CHINA = "WDE China Updates"; //$NON-NLS-1$

    /**
     * Update the update site associated with WDE. Removes the update site
     * that does not match the geo location (China, Row).
     *
     * @param monitor
     * @return status of action
     */
    public static IStatus execute(IProgressMonitor monitor) {
        // The result is null only when server.conf exists but has no "geo.location" key.
        String geoLocation = getGeoLocation();

        if (geoLocation == null) {
            return new Status(IStatus.OK, UpdateSiteConstants.UPDATE_PLUGIN_ID,
                    S40Messages.Updatesite_unknown_geo_location);
        }

        // An unrecognised location still yields an OK status, so storing it with
        // setUpdateSitePreferences records success.
        if (!(LOCATION_ROW.equals(geoLocation) || LOCATION_CHINA.equals(geoLocation))) {
            return new Status(IStatus.OK, UpdateSiteConstants.UPDATE_PLUGIN_ID,
                    S40Messages.Updatesite_unknown_geo_location);
        }

        // The opposite region's site is removed. For example, "China" removes the site nicknamed
        // "WDE Updates".
        String removableUpdateSite = LOCATION_ROW.equals(geoLocation) ? UPDATE_SITE_NAME_CHINA
                : UPDATE_SITE_NAME_ROW;

        ProvisioningUI provUI = ProvUIActivator.getDefault().getProvisioningUI();
        IArtifactRepositoryManager artifactManager = ProvUI.getArtifactRepositoryManager(provUI
                .getSession());
        IMetadataRepositoryManager metadataManager = ProvUI.getMetadataRepositoryManager(provUI
                .getSession());

        // Only artifact repositories are scanned, and REPOSITORIES_ALL requests all known ones.
        URI[] artifactRepositories = artifactManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
        // Sites are matched by nickname. A repository without a nickname gives null and never
        // matches, because equals is called on the constant.
        for (URI uri : artifactRepositories) {
            String repositoryName = artifactManager.getRepositoryProperty(uri,
                    IRepository.PROP_NICKNAME);

            // If this is the update site we wish to remove (can be either the
            // China or RoW Update
            // site), remove it.
            if (removableUpdateSite.equals(repositoryName)) {
                // The same URI is also removed from the metadata manager, so the site disappears
                // from both repository views.
                artifactManager.removeRepository(uri);
                metadataManager.removeRepository(uri);
            }
        }
        return new Status(IStatus.OK, UpdateSiteConstants.UPDATE_PLUGIN_ID,
                S40Messages.Updatesite_urls_updated);
    }

    /**
     * Reads the system wide configuration file.
     *
     * @return geoLocation Geo location based on server.conf
     */
    private static String getGeoLocation() {

        Properties serverProperties = new Properties();

        // The install location URL's file part gives the directory that server.conf must sit in.
        File serverConfFile = new File(Platform.getInstallLocation().getURL().getFile(), CONFIG_FILE);
        if (serverConfFile.exists()) {

            InputStream fis = null;
            try {
                fis = new FileInputStream(serverConfFile);

                // Read the file.
                serverProperties.load(fis);

                // Returning from inside try still runs the finally block, which closes the stream.
                return serverProperties.getProperty("geo.location"); //$NON-NLS-1$
            } catch (FileNotFoundException e) {
                // On any read failure the method falls through to the final return and defaults to
                // "Rest of the World".
                Activator.log(e);
            } catch (IOException e) {
                Activator.log(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Activator.log(e);
                    }
                }
            }
        } else {
            /*
             * If there was not system wide server.conf, default to RoW, but
             * check if uploadHost property was set.
             */
            String uploadHost = System.getProperty("uploadHost"); //$NON-NLS-1$
            if (uploadHost == null) {
                return LOCATION_ROW;
            }

            // Only a host ending in ".cn" maps to China; every other non-null host maps to "Rest
            // of the World".
            if (uploadHost.endsWith(".cn")) { //$NON-NLS-1$
                return LOCATION_CHINA;
            }
            return LOCATION_ROW;
        }
        return LOCATION_ROW;
    }

    /**
     * Store the update site version and status in the configuration scope
     * preferences.
     *
     * @param status
     */
    public static void setUpdateSitePreferences(IStatus status) {
        IScopeContext ctx = new ConfigurationScope();
        IEclipsePreferences eclipsePreferences = ctx
                .getNode(UpdateSiteConstants.UPDATE_PLUGIN_ID);

        // The version saved below comes from the bundle whose symbolic name equals
        // UPDATE_PLUGIN_ID.
        Bundle bundle = Platform.getBundle(UpdateSiteConstants.UPDATE_PLUGIN_ID);

        eclipsePreferences.put(UpdateSiteConstants.UPDATE_SITE_VERSION, bundle.getVersion()
                .toString());

        // Any severity other than OK, including INFO or WARNING, is stored as pending.
        String statMsg = (status.getSeverity() == IStatus.OK) ? UpdateSiteConstants.UPDATE_SITE_SUCCESS
                : UpdateSiteConstants.UPDATE_SITE_PENDING;
        eclipsePreferences.put(UpdateSiteConstants.UPDATE_SITE_STATUS, statMsg);
        try {
            eclipsePreferences.flush();
        } catch (BackingStoreException e) {
            // A failed flush is logged by message only and the method returns normally.
            Activator.log(e.getMessage(), null);
        }
    }
}
