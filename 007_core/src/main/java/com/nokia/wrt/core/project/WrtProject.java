package com.nokia.wrt.core.project;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.packager.WRTPackagerConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.LibrarySuperType;
import org.eclipse.wst.jsdt.internal.core.JavaProject;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.internal.ValManager;

/**
 * Represents generic project 
 */
public abstract class WrtProject implements IProjectCreationDelegate {
	/**
	 * String constant (value 
	 * <code>"com.nokia.wrt.WrtProjectNature"</code>)
	 * representing the mobile web project nature.
	 */
	public static final String WRT_PROJECT_NATURE_ID = "com.nokia.wrt.WrtProjectNature";//$NON-NLS-1$

	/**
	 * Property changed during update 
	 */
	public static QualifiedName UPGRADE_PROPERTY;

	/**
	 * Returns the current migration version of the plugin.
	 */
	public static final String WRT_VERSION;

	private static final String PROJECT_FILE_NAME = ".project"; //$NON-NLS-1$
	private static final String[] JSDT_NATURE_IDS = {JavaScriptCore.NATURE_ID};

	static {
		// Both values are fixed when the class loads. If the META-INF/release bundle or its
		// "Migration-Number" key is missing, ResourceBundle throws and the class fails to
		// initialise.
		UPGRADE_PROPERTY = new QualifiedName(
				"com.nokia.wrt.upgrade", "doupgrade"); //$NON-NLS-1$ //$NON-NLS-2$

		ResourceBundle release = ResourceBundle
				.getBundle("META-INF/release"); //$NON-NLS-1$

		WRT_VERSION = release.getString("Migration-Number"); //$NON-NLS-1$

	}

	/**
	 * Creates wrt project
	 * @param name the name of the project
	 * @param location 
	 * @return optional newly created project handle
	 * @throws CoreException
	 */
	public abstract IProject createProject(String name, String location)
			throws CoreException;

	/**
	 * Natures and build commands are written first, so the JavaScript nature is already on the
	 * project when its include path and super type are set. The refresh runs last to pick up what
	 * these steps wrote to disk.
	 */
	@Override
	public void configure(IProject projectHandle) throws CoreException {
		updateNaturesandBuildCmds(projectHandle);

		updateIncludePaths(projectHandle);

		updatePersistentProperties(projectHandle);

		projectHandle.refreshLocal(IResource.DEPTH_INFINITE,
				new NullProgressMonitor());
	}
	
	private void updateIncludePaths(IProject projectHandle) throws CoreException
	{

		// Cast to the internal JSDT class because setCommonSuperType is called on it below. A
		// different IJavaScriptProject implementation would throw ClassCastException here.
		JavaProject jsProject = (JavaProject) JavaScriptCore.create(projectHandle);

		IIncludePathEntry[] defIncludePathLibs = jsProject.getRawIncludepath();

		if (defIncludePathLibs == null)
		{
			jsProject.setRawIncludepath(null,new NullProgressMonitor());
		}

		// A null or empty result leaves the include path as it is.
		IIncludePathEntry[] runtimeEntries = getRuntimeEntries(jsProject);

		if (runtimeEntries != null && runtimeEntries.length > 0)
		{
			checkandUpdateRuntimeEntries(jsProject, runtimeEntries);
		}
		
		// Runs on every configure and replaces any super type set earlier with the browser
		// library's "Window".
		LibrarySuperType superType = new LibrarySuperType(new Path(
				"org.eclipse.wst.jsdt.launching.baseBrowserLibrary"), jsProject, "Window"); //$NON-NLS-1$ //$NON-NLS-2$
		jsProject.setCommonSuperType(superType);
	}
	
	/**
	 * Appends only runtime entries whose path is not already on the include path, after the
	 * existing entries and in their given order. Example: path [A, B] with runtime [B, C] gives
	 * [A, B, C].
	 */
	private void checkandUpdateRuntimeEntries(JavaProject jsProject,IIncludePathEntry[] runtimeEntries)
			throws CoreException
	{

		// Read again here because the null case in updateIncludePaths may have just reset it.
		// Duplicates inside runtimeEntries are both appended, since they are checked only against
		// this original array.
		IIncludePathEntry[] includepath = jsProject.getRawIncludepath();

		List<IIncludePathEntry> runtimePathList = new ArrayList<IIncludePathEntry>(0);

		for (IIncludePathEntry runtimeEntry : runtimeEntries)
		{
			if (!hasEntryPath(includepath, runtimeEntry.getPath()))
			{
				runtimePathList.add(runtimeEntry);
			}
		}

		// The include path is written only when at least one entry is new.
		if (runtimePathList.size() > 0)
		{
			IIncludePathEntry[] entries = new IIncludePathEntry[runtimePathList.size()];

			runtimePathList.toArray(entries);

			IIncludePathEntry[] newIncludePath = new IIncludePathEntry[includepath.length
					+ runtimePathList.size()];

			System.arraycopy(includepath, 0, newIncludePath, 0,
					includepath.length);

			System.arraycopy(entries, 0, newIncludePath, includepath.length,
					entries.length);

			jsProject.setRawIncludepath(newIncludePath,new NullProgressMonitor());
		}

	}
	
	/**
	 * Matches on path alone; the entry kind is not compared.
	 */
	private boolean hasEntryPath(IIncludePathEntry[] includepath, IPath path)
	{
		for (IIncludePathEntry entry : includepath)
		{
			if (entry.getPath().equals(path))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the properities for
	 * <ul>
	 * <li>Project
	 * <li>.project file
	 * <li>.settings folder
	 * </ul>
	 * 
	 * @param projectHandle
	 * @throws CoreException
	 */
	private void updatePersistentProperties(IProject projectHandle)
			throws CoreException {
		// Set the upgrade property with current data
		projectHandle.setPersistentProperty(UPGRADE_PROPERTY,
				WRT_VERSION);

		// Add exclude property to .proect file
		IFile file = projectHandle.getFile(PROJECT_FILE_NAME);
		// The .project file gets the exclude property and is marked derived. .settings is marked
		// only if it already exists at this moment.
		file.setPersistentProperty(
				 WRTPackagerConstants.EXCLUDE_PROPERTY,
				Boolean.TRUE.toString());
		// Set the .project file to be derived
		file.setDerived(true, new NullProgressMonitor());

		// Add exclude property to project level .setting folder
		IFolder folder = projectHandle.getFolder(".settings"); //$NON-NLS-1$
		if (folder.exists()) {
			folder.setPersistentProperty(
					 WRTPackagerConstants.EXCLUDE_PROPERTY,
					Boolean.TRUE.toString());
		}
	}

	/**
	 * Updates the natures and build commands
	 * 
	 * @param projectHandle
	 * @throws CoreException
	 */
	private void updateNaturesandBuildCmds(IProject projectHandle)
			throws CoreException {
		// Nature order in the result is: project natures (only if any are missing), then the old
		// natures, then the JSDT nature (if missing). Example: old [X], getProjNatures() [W], both
		// missing, gives length 1+1+1 = 3 and [W, X, jsdt].
		IProjectDescription description = projectHandle.getDescription();
		String[] oldNatures = description.getNatureIds();
		String[] natures = getProjNatures();

		boolean hasProjectNatures = hasNatures(projectHandle, natures);
		boolean hasJSDTNatures = hasNatures(projectHandle, JSDT_NATURE_IDS);

		int natureLength = oldNatures.length;
		if (!hasProjectNatures)
			natureLength += natures.length;
		if (!hasJSDTNatures)
			natureLength += JSDT_NATURE_IDS.length;

		String[] newNatures = new String[natureLength];

		// hasNatures is false when even one id is missing, so the whole getProjNatures() array is
		// prepended.
		if (!hasProjectNatures) {
			// Add the NEW nature at the top
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			System.arraycopy(oldNatures, 0, newNatures, natures.length, oldNatures.length);
		}

		else {
			System.arraycopy(oldNatures, 0, newNatures, 0, oldNatures.length);
		}

		if (!hasJSDTNatures) {
			// The JSDT slot is always the last one, which natureLength reserved above.
			int index = newNatures.length - JSDT_NATURE_IDS.length;
			System.arraycopy(JSDT_NATURE_IDS, 0, newNatures, index, JSDT_NATURE_IDS.length);
		}

		// The validation builder takes index 0 and the JavaScript validator index 1; existing
		// commands other than these two shift up by two.
		ICommand[] buildSpec = description.getBuildSpec();
		List<ICommand> otherCommands = new ArrayList<ICommand>(0);
		for (ICommand command : buildSpec) {
			if (!"org.eclipse.wst.jsdt.core.javascriptValidator".equals(command.getBuilderName()) //$NON-NLS-1$
					&& !"org.eclipse.wst.validation.validationbuilder".equals(command.getBuilderName())) { //$NON-NLS-1$
				otherCommands.add(command);
			}
		}
		buildSpec = otherCommands.toArray(new ICommand[otherCommands.size()]);
		ICommand[] newBuildSpec = new ICommand[buildSpec.length + 2];

		System.arraycopy(buildSpec, 0, newBuildSpec, 2, buildSpec.length);

		ICommand jsCommand = description.newCommand();
		jsCommand.setBuilderName("org.eclipse.wst.jsdt.core.javascriptValidator");
		newBuildSpec[1] = jsCommand;

		// Add validators
		ICommand validationCommand = description.newCommand();
		validationCommand.setBuilderName("org.eclipse.wst.validation.validationbuilder"); //$NON-NLS-1$
		newBuildSpec[0] = validationCommand;

		description.setBuildSpec(newBuildSpec);

		ValidationFramework.getDefault().addValidationBuilder(projectHandle);

		ValManager.getDefault().projectChanged(projectHandle);
		
		// Natures and build spec reach the project together in the single setDescription call
		// below; nothing is saved before it.
		description.setNatureIds(newNatures);
		projectHandle.setDescription(description, new NullProgressMonitor());
	}

	/**
	 * @param projectHandle
	 * @param natureIds
	 * @return true if project has all the nature IDs. <b>false</b> if project
	 *         doesn't have any of the nature.
	 */
	private boolean hasNatures(IProject projectHandle, String[] natureIds) {
		// An empty id array returns true. A CoreException, such as from a closed or missing
		// project, is treated as "not all present".
		try {
			for (int i = 0; i < natureIds.length; i++) {
				if (!projectHandle.hasNature(natureIds[i])) {
					return false;
				}

			}
			return true;
		} catch (CoreException e) {
		}
		return false;
	}

	/**
	 * Create the wrt project using project name and location.
	 * 
	 * @param projectHandle project to be created
	 * @param name project name
	 * @param location location where the project is created
	 * @throws CoreException propagated exception
	 */
	protected void create(IProject projectHandle, String name, String location)
			throws CoreException {
		createNewProj(projectHandle, name, location);
	}

	/**
	 * Create the Wrt project in new directory.
	 * 
	 * @param projectHandle project to be created
	 * @param name         project name
	 * @param location     location to create project
	 * @throws CoreException createProject with an existing project in the
	 *         workspace
	 */
	protected void createNewProj(IProject projectHandle, String name,
			String location) throws CoreException {
		// The project is created with the WRT and JSDT natures, then opened, because configure
		// reads the description, which needs an open project.
		IProjectDescription description = setProjDesc(projectHandle, name, location);
		IProgressMonitor monitor = new NullProgressMonitor();
		description.setNatureIds(new String[]{WRT_PROJECT_NATURE_ID,JavaScriptCore.NATURE_ID});
		projectHandle.create(description, monitor);
		projectHandle.open(monitor);
		configure(projectHandle);
	}

	/**
	 * @param jsProject
	 * @return library classes to include for build path
	 */
	protected abstract IIncludePathEntry[] getRuntimeEntries(IJavaScriptProject jsProject);

	/**
	 * Set project description for given project name and location
	 *
	 * @param projectHandle project to be created
	 * @param name          project name
	 * @param location      project location
	 * @return the description containing project description
	 * @throws CoreException if project location is same as one in workspace
	 */
	protected IProjectDescription setProjDesc(IProject projectHandle,
			String name, String location) throws CoreException {
		// Throws if the project already exists. Otherwise a custom location is set only when it is
		// non-blank and differs, ignoring case, from <workspace root>/<name>. Example: root /ws,
		// name p, location /WS/P counts as the default and stays unset.
		IProjectDescription description = null;

		if (!projectHandle.exists()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			description = workspace.newProjectDescription(projectHandle
					.getName());

			// linking project
			if (!(location == null || location.trim().equals(""))) {
				IPath workspaceRoot = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation();
				if (workspaceRoot != null) {
					IPath defaultLocation = workspaceRoot.append(name);
					IPath locationPath = Path.fromPortableString(location);
					if (defaultLocation.toOSString().compareToIgnoreCase(
							locationPath.toOSString()) != 0) {
						description.setLocation(locationPath);
						description.setLocationURI(URIUtil
								.toURI(locationPath.toOSString()));
					}
				}
			}

			checkDotProjExists(location, workspace, projectHandle);
		} else {
			// throw the error here, if project exists
			throw new CoreException(new Status(IStatus.ERROR,
					Activator.PLUGIN_ID,
					IStatus.OK, Messages
							.getString("ProjectCorePlugin.TheProject") + name, //$NON-NLS-1$
					null));
		}
		return description;
	}

	/**
	 * Fails if the target directory is already a workspace project. Otherwise it deletes any
	 * leftover .project file there; the result of delete is not checked. A null or blank location
	 * means <workspace root>/<project name>.
	 */
	protected void checkDotProjExists(String location, IWorkspace workspace,
			IProject projectHandle) throws CoreException {
		IPath projectLocation = null;
		if (!(location == null || location.trim().equals(""))) { //$NON-NLS-1$
			projectLocation = new Path(location);
		} else {
			projectLocation = workspace.getRoot().getLocation()
					.append(projectHandle.getName());
		}

		// Null when the location lies outside the workspace, in which case no project clash is
		// reported.
		IContainer container = workspace.getRoot().getContainerForLocation(
				projectLocation);

		// check if a project exists with the same name as the directory
		if (container != null && container.getType() == IResource.PROJECT) {
			throw new CoreException(new Status(IStatus.ERROR,
					Activator.PLUGIN_ID, IStatus.OK, container.getName()
							+ projectLocation.toOSString(),
					null));
		}
		// delete the project file if it exists
		File projectFile = projectLocation.append(PROJECT_FILE_NAME).toFile();
		if (projectFile.exists()) {
			projectFile.delete();
		}
	}

	/**
	 * @return the nature IDs
	 */
	protected abstract String [] getProjNatures();
	
}
