/*
 * Holds the localized error texts shown when a project type's handlers cannot be created; the
 * static block assigns each public String field from the messages bundle, matching keys to field
 * names.
 */
package com.nokia.wrt.core.projecttypes;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.nokia.wrt.core.projecttypes.messages"; //$NON-NLS-1$

	public static String ProjectType_ErrCreateImportHandler;

	public static String ProjectType_ErrCreatePackager;

	public static String ProjectType_ErrCreateValidator;

	public static String ProjectType_ErrProjectCreationDelegate;

	public static String ProjectType_ErrCreatePreviewHandler;

	public static String ProjectType_ErrCreateDeploymentHandler;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
