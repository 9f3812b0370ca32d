// Stand-in for com.nokia.sdt.utils.WorkbenchUtils of the maker's other product (com.nokia.sdt.utils
// bundle): the shell to parent dialogs on.
package com.nokia.sdt.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WorkbenchUtils {

	private WorkbenchUtils() {
	}

	/** The active workbench window's shell, else the display's active shell (may be null). Call on the UI thread. */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null)
			return window.getShell();
		return Display.getDefault().getActiveShell();
	}
}
