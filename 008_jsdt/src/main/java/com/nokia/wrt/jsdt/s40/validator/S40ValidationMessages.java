/*
 * Holds localized validation messages; the static block has NLS fill each public static String
 * field from the properties bundle entry of the same name.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.osgi.util.NLS;

public class S40ValidationMessages extends NLS{
	private static final String BUNDLE_NAME = "com.nokia.wrt.jsdt.s40.validator.s40ValidationMessages"; //$NON-NLS-1$

	public static String INVALID_ELEMENT;
	public static String INVALID_ATTRIBUTE;
	public static String INPUT_ATTRIBUTE;
	public static String SELECT_SIZE_ATTRIBUTE;
	public static String LI_VALUE_ATTRIBUTE;

static {
		NLS.initializeMessages(BUNDLE_NAME, S40ValidationMessages.class);
	}

	/**
	 * Private, since only the static fields are meant to be used.
	 */
	private S40ValidationMessages() {
		// Do not instantiate
	}
}
