/*
 * NLS message class for the rcp plug-in: the static block fills each public String field from the
 * messages bundle entry whose key equals the field name, so renaming a field means renaming its
 * key too.
 */
package com.nokia.ide.rcp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.nokia.ide.rcp.messages"; //$NON-NLS-1$

	public static String WDEEulaCheck_EulaTitle;
	public static String WDEEulaCheck_EulaDeclined;
	public static String WDEEulaCheck_EulaAccepted;
	public static String WDEEulaCheck_ReviewLicense;
	public static String WDEEulaCheck_OK;
	public static String WDEEulaCheck_AcceptLicense;
	public static String WDEEulaCheck_DeclineLicense;
	public static String WDEEulaCheck_EulaNotAvailable;
	public static String WorkbenchHelper_FileLoad_Error;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
