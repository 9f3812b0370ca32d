/*
 * Gives sample projects that contain a config.xml a way to run and to become workspace projects.
 * Running copies the sample into the plugin's state location, then walks the copy to gather the
 * path of each non-.wgt file into filePathList. S40Packager builds a widget from that list, and
 * the preview app is started on it. Other methods create the workspace project through S40Project
 * and open the widget's start file in an editor.
 */
package com.nokia.wrt.jsdt.wrt2x;

import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.jsdt.Activator;
import com.nokia.wrt.preview.PreviewApp;
import com.nokia.wrt.s40.packager.S40Packager;
import com.nokia.wrt.s40.project.S40Project;
import com.nokia.wrt.samples.model.IRuntimeProjectSupport;
import com.nokia.wrt.samples.model.ISampleProject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class S40ProjectSupport implements IRuntimeProjectSupport {
	/**
	 * Filled by addPathRecursively, read by packageProject, then cleared so the next run starts
	 * empty.
	 */
	List<String> filePathList = new ArrayList<String>();

	/**
	 * A null store or null file info counts as unsupported, just like a missing config.xml.
	 */
	public boolean supports(ISampleProject project) {
		IFileStore child = project.getChild("config.xml");
		if (child != null) {
			IFileInfo info = child.fetchInfo();
			if (info != null) {
				return info.exists();
			}
			return false;
		}
		return false;
	}

	@Override
	public void run(ISampleProject project, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask(String.format("Running %s", project.getName()), IProgressMonitor.UNKNOWN);
		// For sample "hello" under parent "samples", the copy goes to <state
		// location>/samples/hello; OVERWRITE replaces a copy left by an earlier run.
		IPath path = new Path(project.getParent().getName())
				.append(project.getName());
		IPath copyPath = Activator.getDefault().getStateLocation()
				.append(path);
		IFileStore store = EFS.getLocalFileSystem().getStore(copyPath);
		project.copy(store, EFS.OVERWRITE, new SubProgressMonitor(monitor, 100));

		addPathRecursively(store.toLocalFile(0, new NullProgressMonitor()));
		S40Packager packager = new S40Packager();
		File widgetFile = packager.packageProject(copyPath.toString(),
				project.getName(), filePathList);
		filePathList.clear();

		String widgetPath = widgetFile.getPath();

		PreviewApp.startPreview(widgetPath, false);
	}
	
	/**
	 * Depth-first walk in which directories only recurse, so only regular files are recorded, as
	 * absolute paths. A directory whose list call returns null adds nothing, and files ending in
	 * ".wgt" are left out.
	 */
	private void addPathRecursively(final File file) {
		if (file.isDirectory()) {
			String[] entries = file.list();
			if (entries != null) {
				for (String entry : entries) {
					addPathRecursively(new File(file, entry));
				}
			}
		}
		
		if (!file.isDirectory() && !file.getName().endsWith(".wgt")) {
			IPath path = new Path(file.getAbsolutePath());
			filePathList.add(path.toString());
		}
	}
	
	public IProject createWorkspaceProject(ISampleProject project,
			String projectName, URI locationURI, IProgressMonitor monitor)
			throws CoreException {

		monitor.beginTask("Creating project resource", 1);
		// A null location URI passes a null location path to createProject.
		IProject workspaceProject = new S40Project().createProject(projectName, 
				 locationURI == null ? null : locationURI.getPath());
		monitor.worked(1);
		monitor.done();
		return workspaceProject;
	}

	public void openEditors(ISampleProject project, IProject workspaceProject,
			IWorkbenchPage page) {

	      W3CWidgetModel model = new W3CWidgetModel( workspaceProject ); 
	      // An editor opens only if the start file exists and maps to an existing workspace file;
	      // a PartInitException is logged rather than thrown.
	      File file = model.getWidgetStartFile();
	      if (file != null && file.exists()) { 
	      IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file.getAbsolutePath()));
	      if (workspaceFile != null && workspaceFile.exists())
	        try { 
	          IDE.openEditor(page, workspaceFile); 
	        } catch (PartInitException e) {
	           Activator.log(null , e);
	         }
	      }
	}

}
