package com.nokia.wrt.core.util;

import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.project.WrtProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers shared by the web app plug-ins.
 */
public final class Util {

	/**
	 * A widget version: numbers separated by dots, e.g. "1", "1.0", "2.10.3".
	 */
	private static final String VERSION_PATTERN = "[0-9]+(\\.[0-9]+)*"; //$NON-NLS-1$

	/**
	 * MessageManager level of an error (IMessageProvider.ERROR).
	 */
	private static final int ERROR = 3;

	private Util() {
	}

	/**
	 * @return true when the folder has no members (or cannot be read)
	 */
	public static boolean isDataFolderEmpty(IFolder folder) {
		try {
			return folder.members().length == 0;
		} catch (CoreException e) {
			return true;
		}
	}

	/**
	 * Whether the web app validators leave the file alone: a file that is not accessible, not in
	 * an open web app project (nature com.nokia.wrt.WrtProjectNature), or excluded from packaging
	 * itself or through a parent folder (WRTPackagerConstants.EXCLUDE_PROPERTY = "true").
	 */
	public static boolean skipValdationforFile(IFile file) {
		if (file == null || !file.isAccessible()) {
			return true;
		}
		try {
			if (!file.getProject().hasNature(WrtProject.WRT_PROJECT_NATURE_ID)) {
				return true;
			}
			return isExcluded(file);
		} catch (CoreException e) {
			return true;
		}
	}

	/**
	 * True when the resource or one of its parent folders carries EXCLUDE_PROPERTY = "true".
	 */
	public static boolean isExcluded(IResource resource) throws CoreException {
		for (IResource r = resource; r != null && r.getType() != IResource.ROOT; r = r.getParent()) {
			if (r.exists() && Boolean.TRUE.toString().equals(
					r.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return null for a valid or empty version, else the error to show
	 */
	public static MessageManager validateWidgetVersion(String version) {
		if (version == null || version.length() == 0 || version.matches(VERSION_PATTERN)) {
			return null;
		}
		return new MessageManager(Messages.getString("Util.ErrInvalidVersion"), ERROR); //$NON-NLS-1$
	}

	/**
	 * Escapes the XML special characters, so the text can be written into config.xml as is.
	 * Example: "A&B <1>" gives "A&amp;B &lt;1&gt;".
	 */
	public static String splCharConversion(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
