package com.nokia.wrt.core.project;

import java.io.File;

/**
 * Imports an existing web app into a new project of one project type (attribute importHandler).
 */
public interface IImportHandler {

	/**
	 * Adds the type's pages to the import wizard.
	 * @param projectName proposed project name
	 * @param wizard the import wizard
	 */
	void addPages(String projectName, Object wizard);

	/**
	 * Copies the web app into the created project.
	 * @param destDir folder of the new project
	 * @param widgetPath path of the config.xml chosen in the wizard
	 * @param wizard the import wizard
	 */
	void handleImport(File destDir, String widgetPath, Object wizard);
}
