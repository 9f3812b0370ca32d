/*
 * Shared string constants: two namespaced keys for the last upload's status and project, and a
 * runtime-version label prefix.
 */
package com.nokia.wrt.s40;

/**
 * Constants for the S40 bundle.
 */
public class S40Constants {

	public static final String LAST_UPLOAD_STATUS  = "com.nokia.wrt.s40.lastUploadStatus";
	
	
	public static final String LAST_UPLOAD_PROJECT = "com.nokia.wrt.s40.lastUploadProject";
	
	
	public static final String VERSION_PREFIX = "Series 40 web apps runtime - ";
	
}
