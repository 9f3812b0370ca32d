// Stand-in for com.nokia.sdt.utils.FileUtils of the maker's other product (com.nokia.sdt.utils
// bundle): the file helpers this project calls, written from the callers.
package com.nokia.sdt.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class FileUtils {

	private FileUtils() {
	}

	/** Copies the file src over dst. */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream is = new FileInputStream(src);
		try {
			copyFile(is, dst);
		} finally {
			is.close();
		}
	}

	/** Writes what is left in the stream to dst; the caller closes the stream. */
	public static void copyFile(InputStream is, File dst) throws IOException {
		OutputStream os = new FileOutputStream(dst);
		try {
			is.transferTo(os);
		} finally {
			os.close();
		}
	}

	/** Copies the directory src, with everything below it, to destDir/&lt;name of src&gt;. A null filter takes all files. */
	public static void copyDir(File src, File destDir, FileFilter filter) throws IOException {
		File target = new File(destDir, src.getName());
		if (!target.isDirectory() && !target.mkdirs())
			throw new IOException("Cannot create " + target); //$NON-NLS-1$
		File[] children = src.listFiles();
		if (children == null)
			throw new FileNotFoundException(src.getPath());
		for (File child : children) {
			if (child.isDirectory())
				copyDir(child, target, filter);
			else if (filter == null || filter.accept(child))
				copyFile(child, new File(target, child.getName()));
		}
	}

	/** Deletes everything below dir, and dir itself when deleteDir is set. Returns false if something stayed. */
	public static boolean delTree(File dir, boolean deleteDir) {
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					ok &= delTree(child, true);
				else
					ok &= child.delete();
			}
		}
		if (deleteDir && dir.exists())
			ok &= dir.delete();
		return ok;
	}

	/** Reads the whole stream (and closes it); a null encoding means the platform default. */
	public static char[] readInputStreamContents(InputStream is, String encoding) throws CoreException {
		try {
			Reader reader = new InputStreamReader(is, encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[8192];
				int n;
				while ((n = reader.read(buf)) >= 0)
					sb.append(buf, 0, n);
				char[] result = new char[sb.length()];
				sb.getChars(0, sb.length(), result, 0);
				return result;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.nokia.sdt.utils", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	/** The workspace file at the location of file, or null when file lies outside the workspace. */
	public static IFile convertFileToIFile(File file) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.getAbsoluteFile().toURI());
		return files.length > 0 ? files[0] : null;
	}

	/** The configuration area as a local directory, or null when it is not on the file system. */
	public static File getConfigurationDirectory() {
		URL url = Platform.getConfigurationLocation().getURL();
		if (url == null || !"file".equals(url.getProtocol())) //$NON-NLS-1$
			return null;
		return new File(url.getFile());
	}

	/** The file at path inside the bundle (extracted if the bundle is a jar). */
	public static File pluginRelativeFile(Bundle bundle, String path) throws IOException {
		URL entry = bundle.getEntry(path);
		if (entry == null)
			throw new FileNotFoundException(bundle.getSymbolicName() + "/" + path); //$NON-NLS-1$
		return new File(FileLocator.toFileURL(entry).getFile());
	}
}
