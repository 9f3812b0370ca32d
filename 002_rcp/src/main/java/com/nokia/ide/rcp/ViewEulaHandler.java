/*
 * Command handler that shows the stored license read-only. If the configuration-area license file
 * is missing it shows an information message instead. Display-only mode never changes or persists
 * the accepted state.
 */
package com.nokia.ide.rcp;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class ViewEulaHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		UpdateEULA updateEULA = new UpdateEULA();
		File eulaFile = updateEULA.getLicenseFile();
		if (!eulaFile.exists()) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.WDEEulaCheck_EulaTitle,
				Messages.WDEEulaCheck_EulaNotAvailable);
			return null;
		}
		NewEulaDialog.createDialog(updateEULA, true);
		return null;
	}

}
