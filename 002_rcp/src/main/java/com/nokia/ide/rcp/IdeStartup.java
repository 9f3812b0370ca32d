package com.nokia.ide.rcp;

import org.eclipse.ui.IStartup;

/**
 * Runs at workbench start: the update-site setting, the EULA check (a job) and the one-time
 * workspace migration.
 */
public class IdeStartup implements IStartup {

	public void earlyStartup() {
		UpdateSites.applySetting();
		new UpdateEULA().checkForNewEula();
		WorkbenchHelper.checkAndUpgradeWorkspaceforJSDT();
	}
}
