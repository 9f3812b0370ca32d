/*
 * Extracts every entry of a zip stream into a target directory and refuses any entry whose
 * canonical path falls outside it. unZip walks the entries in order, creates each parent
 * directory, copies file bytes through a 1 KB buffer and turns any I/O failure into an error
 * status; the stream is closed in every case.
 */
package com.nokia.wt.simulator.update.io;

import com.nokia.wt.simulator.update.Messages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * This class is a zip extraction utility.
 * 
 */
public class UnZip {

  private Logger log = Logger.getLogger(
      this.getClass().getName());

  public static boolean canZip = false;

  public UnZip(boolean isAppendNeeded) {
    // The append flag is currently unused.
  }

  /**
   * Extracts the zip content of the stream into the given directory.
   * 
   * @param fis the zip input stream
   * @param path the target directory
   * @return OK status, or an error status if extraction failed
   */
  public IStatus unZip(InputStream fis, String path) {
    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(new BufferedInputStream(fis));
      ZipEntry entry = null;
      byte[] buffer = new byte[1024];
      String entryPath = null;
      try {
        // The base is made canonical and given a trailing separator, so the prefix test matches
        // whole directory names only: with base "/out", the prefix is "/out/", which "/outside/a"
        // does not start with.
        File baseDir = new File(path + File.separator).getCanonicalFile();
        String basePath = baseDir.getPath();
        if (!basePath.endsWith(File.separator)) {
          basePath = basePath + File.separator;
        }
        while ((entry = zis.getNextEntry()) != null) {
          File entryFile = new File(path + File.separator +entry
              .getName());
          String canonicalName = entryFile.getCanonicalPath();
          // An entry such as "../a" resolves outside the base and aborts the whole extraction, but
          // files already written stay on disk.
          if (!canonicalName.startsWith(basePath)
              && !canonicalName.equals(baseDir.getPath())) {
            throw new IOException("Zip entry is outside of the target directory: "
                + entry.getName());
          }
          entryPath =entryFile.getAbsolutePath();
          // The parent directory is cut at the last separator; if mkdirs fails, only a log line
          // results, and the FileOutputStream below then fails and yields the error status.
          int ix = entryPath.lastIndexOf(File.separator);
          if (ix > 0) {
            String dirName = entryPath.substring(0,ix);
            File dir = new File(dirName);
            if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdirs()) {
              this.log.severe("Warning: unable to mkdir " +
                  dirName);
            }
          }
          if (!entry.isDirectory()) {
            FileOutputStream os = new FileOutputStream(entryPath);
            int n = 0;
            // read stops at the end of the current entry, so each file receives only its own
            // bytes.
            while ((n = zis.read(buffer)) > 0) {
              os.write(buffer, 0, n);
            }
            os.close();
          }
          zis.closeEntry();
        }

      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
        return new Status(Status.ERROR, "com.nokia.wt.simulator.update", Messages.getString("extract_error"));
      } catch (IOException e1) {
        e1.printStackTrace();
        return new Status(Status.ERROR, "com.nokia.wt.simulator.update", Messages.getString("extract_error"));
      }
    } finally {
      if (zis != null) {
        try {
          zis.close();
        } catch (IOException e) {
        }
      }
    }
    return Status.OK_STATUS;
  }

}
