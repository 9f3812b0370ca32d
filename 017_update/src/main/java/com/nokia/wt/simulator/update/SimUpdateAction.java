/*
 * Runs as a p2 provisioning action. It marks the simulator update as pending, stores the
 * update-site bundle version with a pending status in configuration preferences, and initializes
 * WDE properties; undo does nothing and reports OK.
 */
package com.nokia.wt.simulator.update;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

public class SimUpdateAction
    extends ProvisioningAction
{
    @Override
    public IStatus execute( Map<String, Object> parameters )
    {
        // The INFO status is not OK, so runPostRoutine stores the current bundle version with
        // status pending. The startup check then sees pending and schedules the simulator update.
        UpdateSimulator.getCurrent().runPostRoutine( new Status( Status.INFO,
                "com.nokia.wt.simulator.update",
                Messages.getString( "sim_log_trigger" ) ) );
        setUpdateSitePreferences();
        initWDEProperties();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo( Map<String, Object> parameters )
    {
        return Status.OK_STATUS;
    }

    private void setUpdateSitePreferences()
    {
        IScopeContext context = new ConfigurationScope();
        IEclipsePreferences eclipsePreferences = context.getNode( "com.nokia.wt.simulator.update" );

        Bundle bundle = Platform.getBundle( "com.nokia.wt.simulator.update" );

        // save the current updateSite version
        eclipsePreferences.put( UpdateSiteConstants.UPDATE_SITE_VERSION, bundle.getVersion().toString() );
        // Both values reach the configuration scope only through the flush below.
        eclipsePreferences.put( UpdateSiteConstants.UPDATE_SITE_STATUS,
                UpdateSiteConstants.UPDATE_SITE_PENDING );

        try {
            eclipsePreferences.flush();
        } catch (BackingStoreException e) {
        	// A failed flush is only logged, and execute still returns OK.
        	Activator.log( e.getMessage(), null );
        }
        
    }

    /**
     * This method sets some WDE properties for later use 
     */
    private void initWDEProperties()
    {
        WDEConfiguration.getInstatnce().initialize();
    }
}
