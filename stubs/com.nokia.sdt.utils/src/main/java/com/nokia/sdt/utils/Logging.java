// Stand-in for com.nokia.sdt.utils.Logging of the maker's other product (com.nokia.sdt.utils
// bundle): writes a status to a plug-in's log.
package com.nokia.sdt.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

public class Logging {

	private Logging() {
	}

	public static void log(Plugin plugin, IStatus status) {
		plugin.getLog().log(status);
	}
}
