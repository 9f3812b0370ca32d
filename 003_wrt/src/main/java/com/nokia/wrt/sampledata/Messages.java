package com.nokia.wrt.sampledata;

import org.eclipse.osgi.util.NLS;

/**
 * For now, stores string constants used in the classes of the package.  
 *
 */
public class Messages extends NLS {
    
	private static final String BUNDLE_NAME = "com.nokia.wrt.sampledata.messages"; //$NON-NLS-1$
    
    public static String RestoreSampleDataActionDelegate_ErrSampleDataNotExist;
    public static String RestoreSampleDataActionDelegate_MsgRestoreData;

    private Messages() {
    }

    static {
        // NLS fills each public static String field from the bundle entry whose key equals the
        // field name, so a field and its key must be renamed together.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
