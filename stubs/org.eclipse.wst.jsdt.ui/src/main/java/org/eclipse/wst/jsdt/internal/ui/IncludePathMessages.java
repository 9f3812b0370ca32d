// Stand-in for JSDT UI's texts of the include path property page.
package org.eclipse.wst.jsdt.internal.ui;

import org.eclipse.osgi.util.NLS;

public class IncludePathMessages extends NLS {
	private static final String BUNDLE_NAME = "org.eclipse.wst.jsdt.internal.ui.messages"; //$NON-NLS-1$

	public static String IncludePathPropertyPage_addLibrary;
	public static String IncludePathPropertyPage_edit;
	public static String IncludePathPropertyPage_addLibraryTitle;
	public static String IncludePathPropertyPage_addLibraryMessage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, IncludePathMessages.class);
	}

	private IncludePathMessages() {
	}
}
