/*
 * A template process that, after its superclass's normal file copying, wires the analytics library
 * into the generated project. It copies the library folder named by TemplateUtil's extension
 * element into the project's lib folder. It then copies iaa_conf.js into js when that folder
 * exists, or into the project root otherwise. Only when copyLibrarytoProject returns a folder name
 * does it add script tags for each library .js file and the config script to every widget start
 * file, and declare a preference in config.xml. I/O and core errors inside these steps are logged
 * instead of thrown.
 */
package com.nokia.wt.s40.analytics;

import com.nokia.carbide.template.engine.ITemplate;
import com.nokia.carbide.templatewizard.process.IParameter;
import com.nokia.carbide.templatewizard.processes.CopyFiles;
import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.packager.HTMLTagInjectionUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class AnalyticsProcess extends CopyFiles {

	/**
	 * Name of the preference element added to config.xml with an empty value.
	 */
	private static final String ANAL_PREF_NAME = "userId"; //$NON-NLS-1$

	@Override
	protected Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	public void process(ITemplate template, List<IParameter> parameters,
			IProgressMonitor monitor) throws CoreException {
		// Three work units: project lookup, library copy and HTML configuration; the last is
		// skipped when no library folder name came back.
		monitor.beginTask("Adding Analytics support...", 3); //$NON-NLS-1$
		// Run the super-class processing first
		super.process(template, parameters, monitor);

		// Get the project handle
		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(getProjectName());
		monitor.worked(1);
		monitor.setTaskName("Copying In-App Analytics library to project..."); //$NON-NLS-1$
		String libDirName = copyLibrarytoProject(projectHandle);
		monitor.worked(1);

		Object appKey = template.getTemplateValues().get(
				"IAA_APP_KEY"); //$NON-NLS-1$
		// The library folder name becomes the script path segment, as in lib/<name>/file.js.
		if (libDirName != null) {
			monitor.setTaskName("Configuring start html file to support In-App Analytics..."); //$NON-NLS-1$
			updateStartHtmlFiles(projectHandle, libDirName, appKey.toString());
			declarePreferenceinConfigXML(projectHandle);
			monitor.worked(1);
		}
		monitor.done();
	}

	private void declarePreferenceinConfigXML(IProject projectHandle) {
		IFile file = projectHandle.getFile("config.xml"); //$NON-NLS-1$
		if (!file.exists())
			return;
		IModelManager modelManager = StructuredModelManager.getModelManager();
		IDOMModel model = null;
		try {

			model = (IDOMModel) modelManager.getModelForEdit(file);
			if (model != null) {
				IDOMDocument document = model.getDocument();

				NodeList nodesList = document
						.getElementsByTagName("widget"); //$NON-NLS-1$
				Element element;
				Node node = null;
				// The loop leaves node at the last widget element, so with several widget elements
				// the preference goes under the last one.
				if (nodesList.getLength() > 0) {
					for (int i = 0; i < nodesList.getLength(); i++) {
						element = (Element) nodesList.item(i);
						node = element;
					}
				}

				if (node != null) {
					element = document
							.createElement("preference"); //$NON-NLS-1$
					element.setAttribute("name", //$NON-NLS-1$
							ANAL_PREF_NAME);
					element.setAttribute("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
					HTMLTagInjectionUtil.insertNode(element, node, document,
							false);

					// Saved only when the insertion actually changed the model.
					if (model.isDirty())
						model.save();
				}

			}
		} catch (Exception e) {
			Activator.log(e);
		} finally {
			// released whether or not a widget element was found or the save worked
			if (model != null)
				model.releaseFromEdit();
		}

	}

	private IStatus updateStartHtmlFiles(IProject projectHandle,
			String libDirName, String appKey) {
		W3CWidgetModel model = new W3CWidgetModel(projectHandle);
		List<File> startFiles = model.getWidgetStartFiles();
		// No start files means there is nothing to inject.
		if (startFiles.size() == 0) {
			return Status.OK_STATUS;
		}

		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		IFolder libfolder = getTargetFolder(projectHandle)
				.getFolder(libDirName);
		File libDir;
		File[] libFiles = new File[0];
		// When lib/<libDirName> is absent, libFiles stays empty and the method returns before
		// opening any start file.
		if (libfolder.exists()) {
			libDir = libfolder.getLocation().toFile();
			libFiles = libDir.listFiles();
		}

		if (libFiles.length == 0)
			return Status.OK_STATUS;

		for (File widgetStartFile : startFiles) {
			IPath sourceIndexHtmlFilePath = new Path(
					widgetStartFile.getAbsolutePath());
			IDOMModel domModel = HTMLTagInjectionUtil
					.getDOMModelforHTML(manager,
							sourceIndexHtmlFilePath);
			IDOMDocument document = domModel.getDocument();
			// A start file without a document is released and skipped; the next one is handled.
			if (document == null) {
				domModel.releaseFromRead();
				HTMLTagInjectionUtil.disconnectFromFile(manager,
						sourceIndexHtmlFilePath);
				continue;
			}
			// Library scripts are inserted in the order listFiles returns, which java.io.File does
			// not define; the config script is inserted after all of them.
			for (File file : libFiles) {
				String fileName = file.getName();
				if (fileName.endsWith(".js")) { //$NON-NLS-1$
					HTMLTagInjectionUtil.insertScriptTaginDocument(document,
							"lib/" + libDirName + "/" + fileName); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			String configFile = "iaa_conf.js"; //$NON-NLS-1$
			// Matches copyLibrarytoProject, which places iaa_conf.js under js whenever that folder
			// exists.
			if (projectHandle.getFolder("js").exists()) { //$NON-NLS-1$
				configFile = "js/" + configFile; //$NON-NLS-1$
			}
			HTMLTagInjectionUtil.insertScriptTaginDocument(document,
					configFile);
			if (domModel.isDirty()) {
				try {
					domModel.save();
				} catch (UnsupportedEncodingException e) {
					Activator.log(e);
				} catch (IOException e) {
					Activator.log(e);
				} catch (CoreException e) {
					Activator.log(e);
				}
			}
			// Every model opened by getDOMModelforHTML is released and its file buffer
			// disconnected before the next start file.
			domModel.releaseFromRead();
			HTMLTagInjectionUtil.disconnectFromFile(manager,
					sourceIndexHtmlFilePath);
		}

		return Status.OK_STATUS;

	}

	private String copyLibrarytoProject(IProject projectHandle) {
		// A null element means the library extension is absent, and null is returned so the caller
		// skips the HTML and config.xml steps.
		IConfigurationElement ice = TemplateUtil.getCEforAnalLibrary();
		String libName = null;
		if (ice == null)
			return libName; // extension point is not available

		String dir = ice.getAttribute("directory"); //$NON-NLS-1$

		// Finds the extension's directory inside the library bundle and converts it to a file:
		// URL, which can be read through java.io.File.
		URL url = FileLocator.find(Platform.getBundle(TemplateUtil.ANAL_PLUGIN_ID),
				new Path(dir), null);
		if (url != null) {
			try {
				url = FileLocator.toFileURL(url);
			} catch (IOException e) {
				Activator.log(e);
			}
		}
		if (url == null) {
			return libName;
		}

		IFolder targetFolder = getTargetFolder(projectHandle);
		if (targetFolder == null)
			return libName;
		File libFolder = targetFolder.getLocation().toFile();

		try {
			File srcDir = new File(url.getFile());
			// The folder name is the source directory's last path segment; for example, a
			// directory ending in iaa_lib gives "iaa_lib".
			libName = srcDir.getName();
			FileUtils.copyDir(srcDir, libFolder, null);
			// The refresh makes files copied through java.io visible to the workspace, which the
			// later exists checks depend on.
			targetFolder.refreshLocal(IResource.DEPTH_INFINITE, null);

		} catch (IOException e) {
			Activator.log(e);
		} catch (CoreException e) {
			Activator.log(e);
		}

		// The config script ships in this plugin's own bundle, not in the library bundle.
		url = FileLocator.find(getPlugin().getBundle(), new Path("iaa_config/iaa_conf.js"), null); //$NON-NLS-1$

		IFolder jsFolder = projectHandle.getFolder("js"); //$NON-NLS-1$

		IFile destFile = projectHandle.getFile("iaa_conf.js"); //$NON-NLS-1$
		if (jsFolder.exists()) {
			destFile = jsFolder.getFile("iaa_conf.js"); //$NON-NLS-1$
		}
		try {
			copyFile(url, destFile, true, new NullProgressMonitor());
		} catch (UnsupportedEncodingException e) {
			Activator.log("Error while copying analytics library to project: " + getProjectName(), e); //$NON-NLS-1$
		} catch (CoreException e) {
			Activator.log("Error while copying analytics library to project: " + getProjectName(), e); //$NON-NLS-1$
		}
		// The name is returned once it has been set, even if the copy or refresh that followed
		// threw and was logged.
		return libName;
	}

	/**
	 * Creates lib on demand; a failed creation is logged and the handle is still returned.
	 */
	private IFolder getTargetFolder(IProject projectHandle) {
		IFolder libFolder = projectHandle.getFolder("lib"); //$NON-NLS-1$

		if (!libFolder.exists()) {
			try {
				libFolder.create(true, true, null);
			} catch (CoreException e) {
				Activator.log(e);
			}
		}
		return libFolder;
	}

}
