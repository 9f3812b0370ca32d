/*
 * Keeps one shared, in-memory list of ProjectType objects built from the projectType extension
 * point, and hands them out by type id or by project nature. getProjectList rereads every declared
 * type on each call, replacing the list, while getProjectType reuses a listed entry or reads only
 * the matching element and appends it. registryChanged empties the list whenever extensions in the
 * com.nokia.wrt.core namespace change, so the next lookup reads the registry again. The three
 * methods that touch the list synchronize on the instance.
 */
package com.nokia.wrt.core.projecttypes;

import com.nokia.wrt.core.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public class ProjectTypeRepository implements IRegistryChangeListener {

	private static final String EXTENSIONPOINT_ID  = "com.nokia.wrt.core.projectType";
	
	private static final String ID = "id";

	private static final String LABEL = "label";

	private static final String NATUREID = "natureId";

	private static final String WIZARD = "wizardId";

	private static final String RESOURCE = "previewResource";

	private static final String EXT = "extension";

	private List<ProjectType> projectTypes;

	private static ProjectTypeRepository instance;

	private ProjectTypeRepository() {
		projectTypes = new ArrayList<ProjectType>();
		// Registers for registry changes in the core namespace so that registryChanged can drop
		// entries that may be stale.
		Platform.getExtensionRegistry().addRegistryChangeListener(this, "com.nokia.wrt.core"); //$NON-NLS-1$
	}

	public static ProjectTypeRepository getInstance() {
		if (instance == null) {
			instance = new ProjectTypeRepository();
		}
		return instance;
	}

	/**
	 * Returns specific project type using the project id.
	 * @param typeId project if of the new wrt project
	 * @return ProjectType created.
	 */
	public synchronized ProjectType getProjectType(String typeId) {
		ProjectType inst = null;
		if (typeId != null) {
			for(ProjectType prjType: projectTypes) {
				if(typeId.equals(prjType.getId())) {
					return prjType;
				}
			}
			
			// Cache miss: only the element with this id is read and appended; an id that no
			// element declares gives null, and nothing is added.
			inst = readProjectType(typeId);
			if(inst != null) {
				projectTypes.add(inst);
			}
		}
		return inst;
	}
	
	/**
	 * Returns the first type, in registry order, whose nature the project has. Types without a
	 * nature id are skipped; a CoreException from hasNature is logged and the next type is tried.
	 * Because it goes through getProjectList, every call rereads the whole extension point.
	 */
	public ProjectType getProjecType(IProject project) {
		ProjectType projType = null;
		if(project != null) {
			List<ProjectType> projectTypeList = getProjectList();
			for (int i=0; i<projectTypeList.size(); ++i) {
				try {
					projType = projectTypeList.get(i);
					String natureId = projType.getNatureId();
					if(natureId != null && project.hasNature(natureId)) {
						return projType;
					}
				} catch (CoreException e) {
					Activator.log(e);
				}
			}
		}
		// no project type matches the project's natures
		return null;
	}
	
	public synchronized List<ProjectType> getProjectList(){
		// Refills the list from the registry before copying, so the caller gets a fresh list that
		// it may change without affecting the cache.
		readAllProjectTypes();
		List<ProjectType> list = new ArrayList<ProjectType>();
		for(int i=0; i<projectTypes.size(); ++i) {
			list.add(projectTypes.get(i));
		}
		return list;
	}

	/**
	 * Reads all project types declared at the Wrt project extention point.
	 */
	private void readAllProjectTypes() {
		//Make the list empty for freshness of data.
        projectTypes.clear();
        
		ProjectType prjType = null;
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSIONPOINT_ID);
		// Every element becomes one ProjectType, so two elements with the same id give two
		// entries, and getProjectType returns the first.
		for (IConfigurationElement element : config) {
			// A failure while reading one element is logged and that element is skipped; the
			// remaining elements are still read.
			try {
				String id = element.getAttribute(ID);
				String label = element.getAttribute(LABEL);
				String natureId = element.getAttribute(NATUREID);
				String wizard = element.getAttribute(WIZARD);
				String resource = element.getAttribute(RESOURCE);
				String ext = element.getAttribute(EXT);
				// This unique id is what ProjectType uses later to find the configuration elements
				// that name its handler classes.
				String uniqueId = element.getDeclaringExtension().getUniqueIdentifier();

				prjType = new ProjectType(id, label, natureId, uniqueId, wizard, resource, ext);
				projectTypes.add(prjType);

			} catch (InvalidRegistryObjectException e) {
				Activator.log(e);
			} catch (Exception e) {
				Activator.log(e);
			}
		}
	}
	
	/**
	 * Reads the all attributes of Wrt project extention point.
	 * 
	 * @param typeId project type id
	 * @return ProjectType created.
	 */
	private ProjectType readProjectType(String typeId) {
		ProjectType prjType = null;
		IConfigurationElement[] config = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSIONPOINT_ID);
		for (IConfigurationElement element : config) {
			try {

				String id = element.getAttribute(ID);

				if (typeId != null && typeId.equals(id)) {

					String label = element.getAttribute(LABEL);

					String natureId = element.getAttribute(NATUREID);

					String wizard = element.getAttribute(WIZARD);

					String resource = element.getAttribute(RESOURCE);

					String ext = element.getAttribute(EXT);

					String uniqueId = element.getDeclaringExtension()
							.getUniqueIdentifier();

					prjType = new ProjectType(id, label, natureId, uniqueId, 
							wizard, resource, ext);
					
					// Stops at the first element with the id, the same one that getProjectType
					// would find first after a full reread.
					break;
				}

			} catch (InvalidRegistryObjectException e) {
				Activator.log(e);
			} catch (Exception e) {
				Activator.log(e);
			}
		}

		return prjType;
	}

	/* 
	 * (non-Javadoc)
	 * 
	 * If there is any change in the projectTypes, refresh all by clearing list and reading from registry.
	 */
	public synchronized void registryChanged(IRegistryChangeEvent event) {
		//clear all for refreshing later.
		projectTypes.clear();
    }
}
