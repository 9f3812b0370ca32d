/*
 * Base for JavaScript global-scope containers whose library entries are files bundled inside a
 * plug-in. The constructor stores the container path and at once builds the entries: each path
 * from getEntries is located in the bundle from getBundle, turned into a local file path and
 * wrapped as a library entry. The entries are built once and returned as the same array on every
 * later call.
 */
package com.nokia.wrt.jsdt.core;

import com.nokia.wrt.jsdt.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.osgi.framework.Bundle;

public abstract class LibraryContainer implements IJsGlobalScopeContainer {
	private final IPath containerPath;

	private final IIncludePathEntry[] entries;

	public LibraryContainer(IJavaScriptProject jsProject, IPath runtimeContainerPath) {
		// Must be assigned before buildIncludePath runs, because a subclass's getEntries may read
		// getPath during construction.
		containerPath = runtimeContainerPath;
		entries = buildIncludePath();
	}

	private IIncludePathEntry[] buildIncludePath() {
		Collection<IIncludePathEntry> entries = new LinkedList<IIncludePathEntry>();
		for (String path : getEntries()) {
			IIncludePathEntry entry = findEntry(path);
			// A path that fails to resolve adds null instead of being skipped, so the array length
			// always equals the number of paths from getEntries.
			entries.add(entry);
		}
		return entries.toArray(new IIncludePathEntry[entries.size()]);
	}

	protected abstract String[] getEntries();

	private IIncludePathEntry findEntry(String path) {
		URL url = FileLocator.find(getBundle(), new Path(path), null);
		try {
			URL fileURL = FileLocator.toFileURL(url);
			// The file URL's path is turned into an absolute file-system path, which is what the
			// library entry is built from.
			File file = new File(fileURL.getPath());
			String filePath = file.getAbsolutePath();
			
			return JavaScriptCore.newLibraryEntry(new Path(filePath), null, null);
		} catch (IOException e) {
			Activator.log(String.format("Can't find file %s", path), e);
			return null;
		}
	}

	protected abstract Bundle getBundle();

	public IIncludePathEntry[] getIncludepathEntries() {
		return entries;
	}

	public int getKind() {
		return K_SYSTEM;
	}

	public IPath getPath() {
		return containerPath;
	}

	/**
	 * Returns the import unchanged as a one-element array.
	 */
	public String[] resolvedLibraryImport(String realImport) {
		return new String[] { realImport };
	}
}
