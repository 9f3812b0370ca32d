// Stand-in for WTP Snippets' SnippetsMessages: the user texts of the snippets framework.
package org.eclipse.wst.common.snippets.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Declares only a few of WTP's SnippetsMessages fields; NLS fills each from the messages bundle.
 */
public class SnippetsMessages extends NLS {
	private static final String BUNDLE_NAME = "org.eclipse.wst.common.snippets.internal.messages"; //$NON-NLS-1$

	public static String SnippetCustomizerDialog_0;
	public static String SnippetCustomizerDialog_1;
	public static String SnippetCustomizerDialog_2;
	public static String SnippetCustomizerDialog_3;
	public static String SnippetCustomizerDialog_4;
	public static String Export_Snippets;
	public static String Import_Snippets;
	public static String Unnamed_Template_1;
	public static String item;
	public static String New_Item_Title;
	public static String Insert_Template_Title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, SnippetsMessages.class);
	}

	private SnippetsMessages() {
	}
}
