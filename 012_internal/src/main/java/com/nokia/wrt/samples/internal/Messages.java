/*
 * Holds the localized strings of the samples plug-in, each static field filled from the messages
 * properties bundle under the key equal to its name.
 */
package com.nokia.wrt.samples.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.nokia.wrt.samples.internal.messages"; //$NON-NLS-1$

    public static String OpenAction_Text;
    public static String OpenAction_Description;
    public static String ImportSampleWizard_Title;
    public static String ImportSampleWizard_TaskName;
    public static String ImportSampleWizard_Error;
    public static String ImportSamplePage_Title;
    public static String ImportSamplePage_Description;
    public static String ImportSamplePage_ProjectName;
    public static String ImportSamplePage_UseDefaultLocation;
    public static String ImportSamplePage_Location;
    public static String ImportSamplePage_Browse;
    public static String ImportSamplePage_NameEmpty;
    public static String ImportSamplePage_ProjectExists;
    public static String ImportSamplePage_LocationEmpty;
    public static String ImportSamplePage_LocationExists;

    static {
        // Fills the fields when the class loads. A field whose key is missing from the bundle gets
        // a placeholder text from NLS rather than staying null.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only holds static fields, so it is never instantiated.
     */
    private Messages() {
    }
}
