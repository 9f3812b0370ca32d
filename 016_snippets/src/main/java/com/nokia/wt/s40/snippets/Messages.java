package com.nokia.wt.s40.snippets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.nokia.wt.s40.snippets.messages"; //$NON-NLS-1$

	public static String S40SnippetsView_customize;
	public static String S40SnippetsView_customizeTooltip;
	public static String S40VariableItemEditor_template;
	public static String S40VariableItemEditor_variables;
	public static String S40VariableItemEditor_name;
	public static String S40VariableItemEditor_description;
	public static String S40VariableItemEditor_default;
	public static String S40VariableItemEditor_new;
	public static String S40VariableItemEditor_remove;
	public static String S40VariableItemEditor_resources;
	public static String S40VariableItemEditor_add;
	public static String S40VariableItemEditor_addTitle;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
