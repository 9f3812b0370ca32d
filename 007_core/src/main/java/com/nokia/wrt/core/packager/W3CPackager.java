package com.nokia.wrt.core.packager;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Packages a web app project into a W3C widget package (.wgt, a zip whose root holds config.xml).
 */
public class W3CPackager implements IPackager {

	private static final String PACKAGE_EXTENSION = ".wgt"; //$NON-NLS-1$

	private IWRTStatusListener statusListener;

	public W3CPackager() {
	}

	public void setStatusListener(IWRTStatusListener listener) {
		statusListener = listener;
	}

	/**
	 * Sends a status line to the listener, if one is set.
	 */
	protected void reportStatus(String msg) {
		if (statusListener != null) {
			WRTStatus status = new WRTStatus();
			status.setStatusDescription(msg);
			statusListener.emitStatus(status);
		}
	}

	/**
	 * Packages into &lt;project&gt;/&lt;project name&gt;.wgt through the four-argument form, so a
	 * subclass's override of that form applies.
	 */
	public IFile packageProject(IProject project) {
		return packageProject(project, project.getLocation().toOSString(), project.getName(), true);
	}

	/**
	 * Validates with the project type's validator, then writes the package. With onlyIfStale an
	 * existing package newer than every file to package, with as many entries, is kept as is.
	 */
	public IFile packageProject(IProject project, String destFolderPath, String widgetPkgName,
			boolean onlyIfStale) {
		reportStatus(WRTPackagerConstants.STA_PKG_START);
		reportStatus(PackagerMessages.getString("Package.MagPackageFrom") + project.getLocation().toOSString()); //$NON-NLS-1$

		ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
		IValidator validator = type == null ? null : type.getValidator();
		if (validator == null) {
			reportStatus(PackagerMessages.getString("Package.ErrUnabletoLoadValidator")); //$NON-NLS-1$
		} else if (!validator.validate(project)) {
			reportStatus(PackagerMessages.getString("Package.ErrInvalidWeApp")); //$NON-NLS-1$
			reportStatus(WRTPackagerConstants.STA_PKG_FAILED);
			return null;
		}

		List<String> files = gatherFilestobePackaged(project);
		File existing = new File(destFolderPath, widgetPkgName + PACKAGE_EXTENSION);
		File packageFile = onlyIfStale && isUpToDate(existing, files) ? existing
				: handlePackaging(project, destFolderPath, widgetPkgName, files);
		IFile result = packageFile == null ? null : refreshAndUpdatePackagefile(packageFile, project);
		reportStatus(result != null ? WRTPackagerConstants.STA_PKG_PASSED : WRTPackagerConstants.STA_PKG_FAILED);
		return result;
	}

	private static boolean isUpToDate(File packageFile, List<String> files) {
		if (!packageFile.isFile()) {
			return false;
		}
		for (String path : files) {
			if (new File(path).lastModified() > packageFile.lastModified()) {
				return false;
			}
		}
		try (ZipFile zip = new ZipFile(packageFile)) {
			return zip.size() == files.size();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lists the files of the project to package, as absolute paths with "/" separators; the root
	 * config.xml comes first. Team-private resources and resources whose EXCLUDE_PROPERTY is
	 * "true" are left out, an excluded folder with everything under it. The project is refreshed
	 * first, so files written outside the workspace API are seen.
	 */
	public List<String> gatherFilestobePackaged(IProject project) {
		final List<String> files = new ArrayList<String>();
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			project.accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					if (resource.getType() == IResource.PROJECT) {
						return true;
					}
					if (resource.isTeamPrivateMember() || Boolean.TRUE.toString().equals(
							resource.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY))) {
						return false;
					}
					if (resource.getType() == IResource.FILE && resource.getLocation() != null) {
						files.add(resource.getLocation().toString());
					}
					return true;
				}
			});
		} catch (CoreException e) {
			Activator.log(PackagerMessages.getString("Package.ErrPackageWidgetArchive"), e); //$NON-NLS-1$
		}
		IFile config = project.getFile(W3CWidgetModel.CONFIG_FILE);
		if (config.getLocation() != null && files.remove(config.getLocation().toString())) {
			files.add(0, config.getLocation().toString());
		}
		return files;
	}

	/**
	 * Replaces &lt;destFolderPath&gt;/&lt;widgetPkgName&gt;.wgt by a package of the files.
	 * @return the package, or null on failure
	 */
	public File handlePackaging(IProject project, String destFolderPath, String widgetPkgName,
			List<String> files) {
		File old = new File(destFolderPath, widgetPkgName + PACKAGE_EXTENSION);
		if (old.exists() && !old.delete()) {
			reportStatus(PackagerMessages.getString("Package.ErrPackageWidgetArchive") + old); //$NON-NLS-1$
			return null;
		}
		return packageProject(destFolderPath, widgetPkgName, files);
	}

	/**
	 * Makes the package known to the workspace and marks it excluded and derived, so later
	 * packages and validation leave it out.
	 * @return the package's workspace file, or null when it lies outside the workspace
	 */
	public IFile refreshAndUpdatePackagefile(File packageFile, IProject project) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot()
				.getFileForLocation(new Path(packageFile.getAbsolutePath()));
		if (file == null) {
			return null;
		}
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
			file.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());
			file.setDerived(true, null);
		} catch (CoreException e) {
			Activator.log(e);
		}
		return file.exists() ? file : null;
	}

	/**
	 * Writes &lt;destDirectory&gt;/&lt;widgetName&gt;.wgt holding the given files, each entered
	 * by its path relative to destDirectory (e.g. "/ws/demo/css/a.css" with destDirectory
	 * "/ws/demo" gives "css/a.css"). Files outside destDirectory and the package itself are
	 * skipped.
	 * @return the package, or null on failure
	 */
	public File packageProject(String destDirectory, String widgetName, List<String> absFiles) {
		File zipFile = new File(destDirectory, widgetName + PACKAGE_EXTENSION);
		String base = destDirectory.replace('\\', '/');
		if (!base.endsWith("/")) { //$NON-NLS-1$
			base += '/';
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (String path : absFiles) {
				String normalized = path.replace('\\', '/');
				if (!normalized.startsWith(base) || new File(path).equals(zipFile)) {
					continue;
				}
				out.putNextEntry(new ZipEntry(normalized.substring(base.length())));
				Files.copy(new File(path).toPath(), out);
				out.closeEntry();
			}
		} catch (IOException e) {
			Activator.log(PackagerMessages.getString("Package.ErrPackageWidgetArchive") + zipFile, e); //$NON-NLS-1$
			zipFile.delete();
			return null;
		}
		return zipFile;
	}
}
