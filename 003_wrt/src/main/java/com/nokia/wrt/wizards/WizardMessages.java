/*
 * Holds the localized strings of the new project wizard pages as public static fields. NLS fills
 * them from the messages bundle in this package when the class is first used. Each field's name is
 * its key in the bundle.
 */
package com.nokia.wrt.wizards;

import org.eclipse.osgi.util.NLS;

public class WizardMessages extends NLS {
	/**
	 * Base name of the properties bundle that NLS loads for these fields.
	 */
	private static final String BUNDLE_NAME = "com.nokia.wrt.wizards.messages"; //$NON-NLS-1$

	public static String NewProjectPage_ProjectName;
	public static String NewProjectPage_UseDefaultLocation;
	public static String NewProjectPage_Location;
	public static String NewProjectPage_Browse;
	public static String NewProjectPage_DisplayName;
	public static String NewProjectPage_Identifier;
	public static String NewProjectPage_Version;
	public static String NewProjectPage_ErrProjectName;
	public static String NewProjectPage_ErrProjectExists;
	public static String NewProjectPage_ErrLocation;
	public static String NewProjectWizard_WindowTitle;
	public static String NewProjectWizard_TemplatePageTitle;
	public static String NewProjectWizard_TemplatePageDesc;
	public static String NewProjectWizard_NoTemplates;
	public static String NewProjectWizard_ProjectPageTitle;
	public static String NewProjectWizard_ProjectPageDesc;
	public static String NewProjectWizard_AuthorPageTitle;
	public static String NewProjectWizard_AuthorPageDesc;
	public static String NewProjectWizard_Author;
	public static String NewProjectWizard_AuthorEmail;
	public static String NewProjectWizard_Creating;
	public static String NewProjectWizard_ErrCreatingProject;
	public static String NewProjectWizard_ErrNoProjectType;

	/**
	 * Private, because the class is only used through its static fields.
	 */
	private WizardMessages() {
	}

	static {
		// Runs once when the class loads, before any field can be read.
		NLS.initializeMessages(BUNDLE_NAME, WizardMessages.class);
	}
}
