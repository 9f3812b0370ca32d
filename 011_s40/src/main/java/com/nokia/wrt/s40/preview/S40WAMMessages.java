/*
 * NLS loads the S40WAMMessages bundle into these public static fields when the class loads.
 * logException looks up WAM_<code> by reflection, so each field name must match an error code, and
 * DEFAULT_WAM_MSG is the fallback.
 */
package com.nokia.wrt.s40.preview;

import org.eclipse.osgi.util.NLS;

public class S40WAMMessages extends NLS {
	private static final String BUNDLE_NAME = "com.nokia.wrt.s40.preview.S40WAMMessages"; //$NON-NLS-1$
	public static String WAM_10;
	public static String WAM_11;
	public static String WAM_12;
	public static String WAM_13;
	public static String WAM_14;
	public static String WAM_15;
	public static String WAM_16;
	public static String WAM_17;
	public static String WAM_18;
	public static String WAM_19;
	public static String WAM_20;	
	public static String WAM_21;
	public static String WAM_22;
	
	public static String DEFAULT_WAM_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, S40WAMMessages.class);
	}

	private S40WAMMessages() {
	}
}
