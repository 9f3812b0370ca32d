package com.nokia.wrt.core.packager;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Constants of web app packaging.
 */
public interface WRTPackagerConstants {

	/**
	 * Persistent property of a file or folder; the value "true" leaves it (and, for a folder,
	 * everything under it) out of packages and of validation.
	 */
	QualifiedName EXCLUDE_PROPERTY = new QualifiedName("com.nokia.wrt.core.packager", "exclude"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Status line when packaging starts. */
	String STA_PKG_START = PackagerMessages.getString("Package.StaPkgStart"); //$NON-NLS-1$

	/** Status line when the package was written. */
	String STA_PKG_PASSED = PackagerMessages.getString("Package.StaPkgPassed"); //$NON-NLS-1$

	/** Status line when packaging failed. */
	String STA_PKG_FAILED = PackagerMessages.getString("Package.StaPkgFailed"); //$NON-NLS-1$
}
