/*
 * Looks up display strings by key in one resource bundle, loaded when the class initializes. A key
 * missing from the bundle comes back wrapped in exclamation marks, e.g. !job_name!, instead of
 * throwing.
 */
package com.nokia.wt.simulator.update;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.nokia.wt.simulator.update.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            return '!' + key + '!';
        }
    }
}
