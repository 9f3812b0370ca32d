/*
 * Shared strings: a warning-text marker and the default CSS profile name.
 */
package com.nokia.wt.oss.cssvalidator;

/**
 * 
 * CSS Validator constants
 *
 */
public class CSSValidatorConstants {

	public static final String PREVIEW_SERVER_TXT = "preview server";

	public static final String CSS_PROFILE_DEFAULT = "css31";

}
