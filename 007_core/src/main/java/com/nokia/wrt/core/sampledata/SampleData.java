package com.nokia.wrt.core.sampledata;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Restores the sample data of a project: the files under sampledata/ of the bundle that declares
 * the project's type (extension point com.nokia.wrt.core.projectType) are copied into the
 * project's data/ folder.
 */
public class SampleData {

	private static final String SAMPLE_DATA_FOLDER = "sampledata"; //$NON-NLS-1$

	private static final String DATA_FOLDER = "data"; //$NON-NLS-1$

	private SampleData() {
	}

	/**
	 * Copies the sample data of the project's type into data/, replacing files of the same name,
	 * and refreshes the folder.
	 * @return false when the project has no type or the type's bundle has no sample data
	 */
	public static boolean getSampleDataBasedonProjectType(IProject project) {
		ProjectType type = ProjectTypeRepository.getInstance().getProjecType(project);
		Bundle bundle = type == null ? null : getContributor(type.getId());
		Enumeration<URL> entries = bundle == null ? null
				: bundle.findEntries(SAMPLE_DATA_FOLDER, "*", true); //$NON-NLS-1$
		if (entries == null || !entries.hasMoreElements()) {
			return false;
		}
		IFolder dataFolder = project.getFolder(DATA_FOLDER);
		IPath dataLocation = dataFolder.getLocation();
		try {
			while (entries.hasMoreElements()) {
				URL entry = entries.nextElement();
				// Entry paths look like "/sampledata/sub/file.json"; folders end with "/".
				String relative = entry.getPath().substring(SAMPLE_DATA_FOLDER.length() + 2);
				if (relative.length() == 0 || relative.endsWith("/")) { //$NON-NLS-1$
					continue;
				}
				java.io.File target = dataLocation.append(relative).toFile();
				target.getParentFile().mkdirs();
				try (InputStream in = entry.openStream()) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			dataFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (IOException e) {
			Activator.log(Messages.getString("SampleData.ErrCopy") + project.getName(), e); //$NON-NLS-1$
			return false;
		} catch (CoreException e) {
			Activator.log(e);
		}
		return true;
	}

	private static Bundle getContributor(String typeId) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.nokia.wrt.core.projectType")) { //$NON-NLS-1$
			if (typeId != null && typeId.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return Platform.getBundle(element.getContributor().getName());
			}
		}
		return null;
	}
}
