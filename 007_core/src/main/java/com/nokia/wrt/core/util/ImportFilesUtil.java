package com.nokia.wrt.core.util;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the files of an imported web app into the new project's folder.
 */
public class ImportFilesUtil {

	/**
	 * Project files of the new project, never overwritten by those of the source.
	 */
	private static final String[] PROJECT_FILES = { ".project", ".settings" }; //$NON-NLS-1$ //$NON-NLS-2$

	public ImportFilesUtil() {
	}

	/**
	 * @param configPath path of a config.xml, or of the web app folder itself
	 * @return the folder holding the web app
	 */
	public String getWidgetDirectory(String configPath) {
		File file = new File(configPath);
		return file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParent();
	}

	/**
	 * Copies every file and folder under srcDir into destDir, replacing files of the same name.
	 * The source's own .project and .settings are left out; nothing is copied when both folders
	 * are the same.
	 */
	public void copyFilesToProject(String srcDir, File destDir) {
		File src = new File(srcDir);
		try {
			if (src.getCanonicalFile().equals(destDir.getCanonicalFile())) {
				return;
			}
			File[] children = src.listFiles();
			if (children == null) {
				return;
			}
			for (File child : children) {
				if (!isProjectFile(child.getName())) {
					copy(child, new File(destDir, child.getName()));
				}
			}
		} catch (IOException e) {
			Activator.log(Messages.getString("ImportFilesUtil.ErrCopy") + srcDir, e); //$NON-NLS-1$
		}
	}

	private static boolean isProjectFile(String name) {
		for (String projectFile : PROJECT_FILES) {
			if (projectFile.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static void copy(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			dest.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(dest, child.getName()));
				}
			}
		} else {
			dest.getParentFile().mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
