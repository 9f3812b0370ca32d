/*
 * Holds the localized strings for the S40 project pages and validator. When the class loads, the
 * static block fills each public static field from the messages bundle entry whose key matches the
 * field's name.
 */
package com.nokia.wrt.s40.project;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.nokia.wrt.s40.project.messages";//$NON-NLS-1$

	public static String S40PageValidator_ErrorMalformedId;
	public static String S40PageValidator_ErrorMandatoryId;
	public static String S40NewProjectPageContributor_Author_Email_Msg;
	public static String S40WTWizardContributor_Author_Details_Changed;
	public static String S40WTWizardContributor_Save_Author_Details;
	public static String S40WTWizardContributor_Author_Details_dialog_Desc;
	
	private Messages() {
	}
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
