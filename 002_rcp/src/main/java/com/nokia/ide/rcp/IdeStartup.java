package com.nokia.ide.rcp;

import org.eclipse.ui.IStartup;

/**
 * Runs at workbench start: the EULA check (a job) and the one-time workspace migration.
 */
public class IdeStartup implements IStartup {

	public void earlyStartup() {
		new UpdateEULA().checkForNewEula();
		WorkbenchHelper.checkAndUpgradeWorkspaceforJSDT();
	}
}
