package com.nokia.wrt.core.util;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Extracts a zip archive (.wgt) into a folder, in the way of the simulator update's
 * io.UnZip.
 */
public class UnZip {

	public UnZip(boolean isAppendNeeded) {
		// The append flag is unused, as in the update plug-in's UnZip.
	}

	/**
	 * Extracts every entry of the archive under destDir, creating folders as needed. An entry
	 * that would land outside destDir (e.g. "../x") stops the extraction with an error status;
	 * entries written before it stay.
	 */
	public IStatus extract(String archivePath, String destDir) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(archivePath));
				ZipInputStream zis = new ZipInputStream(in)) {
			String basePath = new File(destDir).getCanonicalPath() + File.separator;
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				if (!(target.getCanonicalPath() + File.separator).startsWith(basePath)) {
					throw new IOException(Messages.getString("UnZip.ErrEntryOutside") + entry.getName()); //$NON-NLS-1$
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(target)) {
						int n;
						while ((n = zis.read(buffer)) > 0) {
							os.write(buffer, 0, n);
						}
					}
				}
				zis.closeEntry();
			}
		} catch (IOException e) {
			String msg = Messages.getString("UnZip.ErrExtract") + archivePath; //$NON-NLS-1$
			Activator.log(msg, e);
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, msg, e);
		}
		return Status.OK_STATUS;
	}
}
