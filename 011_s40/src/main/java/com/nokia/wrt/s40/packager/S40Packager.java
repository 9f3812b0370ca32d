package com.nokia.wrt.s40.packager;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.core.packager.PackagerMessages;
import com.nokia.wrt.core.packager.W3CPackager;
import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.validator.S40WidgetValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Packages a s40 project into a .wgt package. Adds an inject mwl.js script tag and also the library content to all the file system entry pages.
 * 
 */
public class S40Packager extends W3CPackager {

	/**
	 * Validates and packages a project, returning the workspace handle of the new package, or
	 * null. A missing validator is only reported and packaging still goes ahead; a failed
	 * validation stops before any file is gathered.
	 */
	public IFile packageProject(final IProject rootFolder, final String destFolderPath,
	                final String widgetPkgName,
	                boolean onlyIfStale) {
		IFile packageIFile = null;
		reportStatus(WRTPackagerConstants.STA_PKG_START);
		reportStatus(new StringBuilder().append(PackagerMessages.getString("Package.MagPackageFrom")).append(rootFolder.getLocation().toOSString()).toString());  //$NON-NLS-1$

		ProjectType pType = ProjectTypeRepository.getInstance().getProjecType(rootFolder);
		S40WidgetValidator validator = (S40WidgetValidator)pType.getValidator();
		if (validator == null) {
			reportStatus(PackagerMessages.getString("Package.ErrUnabletoLoadValidator")); //$NON-NLS-1$
		} else if (! validator.validate(rootFolder, onlyIfStale)) {
			reportStatus(PackagerMessages.getString("Package.ErrInvalidWeApp")); //$NON-NLS-1$
			return packageIFile;
		}
		
		List<String> fileList = gatherFilestobePackaged(rootFolder);
		File packageFile = handlePackaging(rootFolder, destFolderPath, widgetPkgName,
				fileList);

		if (packageFile != null) {
			packageIFile = refreshAndUpdatePackagefile(packageFile, rootFolder);
			reportStatus(WRTPackagerConstants.STA_PKG_PASSED);
		} else {
			reportStatus(WRTPackagerConstants.STA_PKG_FAILED);
		}
		return packageIFile;
	}
	
	
	/**
	 * Create a widget package in destination directory using widget name.
	 * Overridden to inject the MWL script tag.
	 * @param destDirectory
	 * @param widgetName
	 * @param filesToBeZipped
	 * @return the package file, or null on failure
	 */
	@Override
	public File packageProject(String destDirectory, String widgetName, List<String> filesToBeZipped) {

		File zipFile = null;
        
        // Works on a copy so that removing the start files does not change the caller's list.
        List<String> pkgFiles = new ArrayList<String>(filesToBeZipped);

		// The model comes from the first config.xml in the list; with no config.xml there is
		// nothing to inject into, so packaging stops.
		W3CWidgetModel model = getModel(pkgFiles);
		if (model == null) {
			reportStatus(S40Messages.ErrorInMWLInjection);
			return zipFile;
		}
		
		/* remove the original start file from package */
		removeStartFile(model,pkgFiles);
		/* This inject Script tag code injects the html script tag to the temporary HTML files */
		boolean result = injectMwlScriptTaginStartFile(destDirectory, model);
		if (result == false) {
			reportStatus(S40Messages.ErrorInMWLInjection);
			return zipFile;
		}
		
		String packagePath = ""; //$NON-NLS-1$
		try {
			packagePath = destDirectory + System.getProperty("file.separator") + widgetName + ".wgt"; //$NON-NLS-1$ //$NON-NLS-2$
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(packagePath));
			for (int i=0; i<pkgFiles.size(); i++) {
				FileInputStream in = new FileInputStream(pkgFiles.get(i));
				String entryName = pkgFiles.get(i);
				// Every path must start with destDirectory plus one separator, e.g.
				// "/ws/demo/css/a.css" with destDirectory "/ws/demo" gives the entry "css/a.css".
				entryName = entryName.substring((destDirectory.length() + 1));
				addEntry(in, out, entryName);	
			}

			/* add mwl library content */
			result = addMwlLibraryContent(model, out, destDirectory);
			
			out.close();
			zipFile = new File(packagePath);
			// A failed library step deletes the archive already written, so no package without the
			// library is returned.
			if (result == false) {
				reportStatus(S40Messages.ErrorInMWLInjection);
				zipFile.delete();
				zipFile = null;
			}

		} catch (IOException e) {
			zipFile = null;
			Activator.log("Unable to create web app package " + packagePath, e); //$NON-NLS-1$
		}

		return zipFile;
	}
	
	
	/**
	 * This injects the script tag to the startup file
	 * @param destinationPath
	 * @param model
	 * @return true on success, false on failure
	 */
	private boolean injectMwlScriptTaginStartFile(String destinationPath, W3CWidgetModel model) {
		// Copies each start page that is not excluded into wde-temp-pkg under the configuration
		// directory, keeping its path relative to destinationPath, and injects the script tag into
		// the copy only; the project files are not modified. Returns false when there is no
		// configuration directory, a copy fails, an injection status is not OK or a CoreException
		// is thrown (it is logged).
		String version = S40Util.getMwlLibVersionforProjectModel(model);
		
		/* We create a tmp folder under .config to move all the InputSteam till the package is created */
		File configDir = FileUtils.getConfigurationDirectory();
		String excludedProperty = null;
		
		if (configDir == null)
			return false;
		
		File tempDir = new File(configDir, "wde-temp-pkg"); //$NON-NLS-1$
		tempDir.mkdirs();
		
		List<File> widgetStartFiles = model.getWidgetStartFiles();
		IStatus status = null; 
		for (File widgetStartFile : widgetStartFiles) {
			IFile widgetIfile = FileUtils.convertFileToIFile(widgetStartFile);
			excludedProperty = null;
			try {
				if(widgetIfile != null)
					excludedProperty = widgetIfile.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY);
				if (excludedProperty != null)
					continue;

				String name = model.getWidgetName();
				name = getCustomStartFileName(destinationPath, widgetStartFile);
				File tempStartupFile = new File(tempDir, name);

				try {
					File parentFolder = tempStartupFile.getParentFile();
					if (!parentFolder.exists())
						parentFolder.mkdirs();
					FileUtils.copyFile(widgetStartFile, tempStartupFile);
				} catch (IOException e1) {
					Activator.log(e1);
					return false;
				}

				String scriptSrc = HTMLTagInjectionUtil.getVerFormattedMwlFile(version);
				// The script source is made relative to each start page, since the library sits
				// next to the main start file.
				scriptSrc = HTMLTagInjectionUtil.getStartFileRelScriptTag(scriptSrc, model.getWidgetStartFile(), widgetStartFile, destinationPath);
				status = HTMLTagInjectionUtil.injectScriptTagtoHTML(new Path(tempStartupFile.getAbsolutePath()), scriptSrc);
				if (!status.isOK())
					return false;
				
			} catch (CoreException e) {
				Activator.log(e);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/*
	 * This function returns a name for the start file. The name is got by
	 * replacing the absolute path with path relative to the config.xml/root
	 * folder
	 */
	private String getCustomStartFileName(String destinationPath, File widgetStartFile) {
		
		return widgetStartFile.getAbsolutePath().substring(destinationPath.length() + 1);
	}	
	
	/**
	 * Adds the library script once, in the folder of the main start file, and then every injected
	 * start page from wde-temp-pkg. It must run after injectMwlScriptTaginStartFile with the same
	 * destinationPath, because it reads the copies from the same relative paths. Each copy is
	 * deleted once it has been added.
	 */
	private boolean addMwlLibraryContent(W3CWidgetModel model, ZipOutputStream out, String destinationPath) {
		String version = S40Util.getMwlLibVersionforProjectModel(model);
		URL jsSrcURL = S40Util.getSourceLibraryforVersion(version);
		String excludedProperty = null;
		
		if (jsSrcURL == null) {
			return false;	
		}
		
		File startFile = model.getWidgetStartFile();
		String startFilePath = startFile.getAbsolutePath();
		
		List<File> widgetStartFiles = model.getWidgetStartFiles();
		for (File widgetStartFile : widgetStartFiles) {
			IFile widgetIfile = FileUtils.convertFileToIFile(widgetStartFile);
			excludedProperty = null;
			try {
				if(widgetIfile != null)
					excludedProperty = widgetIfile.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY);
				if (excludedProperty != null)
					continue;
				
				IPath path = new Path(widgetStartFile.getAbsolutePath());
				String entryName = path.toString();
				// IPath.toString() uses "/", which is the separator zip entry names expect.
				entryName = entryName.substring(destinationPath.length() + 1);
				if (widgetStartFile.getAbsolutePath().equals(startFilePath)) {
					path = new Path(entryName);
					path = path.removeLastSegments(1);
					String prefixPath = path.toString();
					// For "pages/index.html" the library entry is "pages/" plus the versioned file
					// name; a start file at the root gives the bare file name with no leading "/".
					String mwlEntryName = prefixPath +"/" + HTMLTagInjectionUtil.getVerFormattedMwlFile(version); //$NON-NLS-1$
					if (prefixPath.length() == 0) {
						mwlEntryName = HTMLTagInjectionUtil.getVerFormattedMwlFile(version);
					}
					try {
						InputStream is = jsSrcURL.openStream();
						addEntry(is, out, mwlEntryName);
					} catch (IOException e) {
						Activator.log(S40Messages.ErrorInMWLInjection, e);
						return false;
					}
				}

				File configDir = FileUtils.getConfigurationDirectory();
				if (configDir == null)
					return false;
				File tempDir = new File(configDir, "wde-temp-pkg"); //$NON-NLS-1$
				File tempStartupFile = new File(tempDir, getCustomStartFileName(destinationPath, widgetStartFile));
				FileInputStream in;
				
				try {
					in = new FileInputStream(tempStartupFile);
					addEntry(in, out, entryName);
					tempStartupFile.delete();
				} catch (IOException e) {
					Activator.log(S40Messages.ErrorInMWLInjection, e);
					return false;
				}
			} catch (CoreException e) {
				Activator.log(e);
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Closes the input stream after copying, so callers pass a fresh stream for each entry. The
	 * stream is not closed when an IOException is thrown.
	 */
	private void addEntry(InputStream in, ZipOutputStream out, String entryName) throws IOException {
	
		byte[] buf = new byte[1024];

		// Add ZIP entry to output stream.
		out.putNextEntry(new ZipEntry(entryName));

		// Transfer bytes from the file to the ZIP file
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		// Complete the entry
		out.closeEntry();

		in.close();
	}
	
	private void removeStartFile(W3CWidgetModel model, List<String> pkgFiles){
		List<File> startFiles= model.getWidgetStartFiles();
		for(File startFile : startFiles) {
			IPath path = new Path(startFile.getAbsolutePath());
			// Removal matches by string equality, so the package list must hold paths in the same
			// "/" form that IPath produces.
			pkgFiles.remove(path.toString());
		}
	}
	private W3CWidgetModel getModel(List<String> pkgFiles) {
		W3CWidgetModel model = null;
		for(String path : pkgFiles) {
			if (path == null) {
				continue;
			}
			File file = new File(path);
			// The folder that holds this config.xml becomes the widget root for the model.
			if (file.getName().equals("config.xml")) { //$NON-NLS-1$
				model = new W3CWidgetModel(file.getParent(), true);
				break;
			}
		}
		return model;
	}

}
