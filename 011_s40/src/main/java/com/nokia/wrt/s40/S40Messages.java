/*
 * Exposes localized message strings as public static fields. When the class loads,
 * NLS.initializeMessages reads the properties bundle named by BUNDLE_NAME and assigns each field
 * the value stored under the key that matches its name. Several of these strings are MessageFormat
 * patterns that S40EnumMessages fills with a project name or a verb.
 */
package com.nokia.wrt.s40;

import org.eclipse.osgi.util.NLS;

/**
 * Class containing messages needed by the S40 plugin.
 *
 */
public class S40Messages extends NLS{

	/**
	 * Resolved as a base name on the class path, so the file is s40messages.properties, plus any
	 * locale variants, in this package.
	 */
	static private final String	BUNDLE_NAME		= "com.nokia.wrt.s40.s40messages";

	// Resource messages to be used. Note that these must match the keys in the message bundle
	public static String PreviewPackagingProject;

	public static String PreviewValidateProject;

	/**
	 * Field names are the lookup keys, so each must match its properties key exactly as spelled,
	 * and renaming a field means renaming the key too.
	 */
	public static String PeviewPackagingFailed;

	public static String PeviewValidationFailed;

	public static String PeviewValidationSuccessful;

	public static String PeviewPackagingSuccess;

	public static String PreviewUploadingWidget;

	public static String PreviewUploadingFailed;

	public static String PreviewErrorWhileUploading;

	public static String PreviewUploadingSuccess;

	public static String PreviewNoBaseURL;

	public static String PreviewBaseURL;

	public static String PreviewLaunch;

	public static String PreviewLaunchPathError;

	public static String UploadHost;
	
	public static String DeployBaseURL;

	/**
	 * S40EnumMessages.DEPLOY returns this value as its conclusion text without formatting.
	 */
	public static String DeployNoBaseURL;

	public static String ShortURL;

	public static String DeployedURL;

	public static String EmulatorDeployed;

	public static String EmulatorNoFolder;

	public static String UploadJobName;

	public static String ErrInProject;

	public static String NoUploadHandlerDefined;

	public static String Upload_TaskName;

	public static String UploadPackagingProject;

	public static String UploadPackagingFailed;

	public static String UploadLaunchFailed;

	public static String UploadJobCancelled;

	public static String UploadResourceNotChanged;

	/**
	 * Used as a pattern whose first argument is a verb such as "uploaded" or "previewed".
	 */
	public static String InvalidWebApp;

	public static String InvalidShortNameLength;

	public static String InavliShortNameStartwithSpace;

	public static String InvalidShortNameSpecialChars;

	public static String SnapshotURLAvailabilityCheck;
	
	public static String ComputingUploadDifferences;
	
	public static String CreatingPartialWGT;
	
	public static String IncrementalUploadProject;
	
    public static String UploadFileSize;

	public static String ErrorInMWLInjection;
	

	public static String MwlScriptComment;

	public static String ErrorInQueryWebApp;

	public static String ProjectCleanMessage;
	
	public static String Updatesite_job_name;
	public static String Updatesite_unknown_geo_location;
	public static String Updatesite_urls_updated;
	
	public static String Def_Production_Host;
	
	// static initializer for the message bundle
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, S40Messages.class);
	}

	/*
	 * Private constructor.
	 */
	private S40Messages() {
		// Not used.
	}
}
