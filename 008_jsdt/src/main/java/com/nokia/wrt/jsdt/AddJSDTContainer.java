/*
 * Adds JavaScript include-path container entries to the project that a template has just created.
 * After the base process runs, it collects the trimmed, non-blank "id" attributes of parameters
 * named "container". It drops any id already present as a container entry on the project's raw
 * include path and appends the rest. It returns without changes when the project is inaccessible
 * or is not an open JavaScript project.
 */
package com.nokia.wrt.jsdt;

import com.nokia.carbide.template.engine.ITemplate;
import com.nokia.carbide.templatewizard.process.AbstractProjectProcess;
import com.nokia.carbide.templatewizard.process.IParameter;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

public class AddJSDTContainer extends AbstractProjectProcess {

	@Override
	protected Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	public void process(ITemplate template, List<IParameter> parameters,
						IProgressMonitor monitor) throws CoreException {
		super.process(template, parameters, monitor);
		// The TreeSet removes duplicates and sorts the ids, so parameter ids " b", "a" and "b"
		// produce two new entries, a and then b.
		Collection<String> containers = new TreeSet<String>();
		for (IParameter param : parameters)
			if ("container".equals(param.getName())) {
				String id = param.getAttributeValue("id");
				if (id != null && id.trim().length() > 0)
					containers.add(id.trim());
			}
		String name = getProjectName();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.isAccessible())
			return;

		IJavaScriptProject jsProject = JavaScriptCore.create(project);
		if (jsProject == null || !jsProject.isOpen())
			return;

		IIncludePathEntry[] entries = jsProject.getRawIncludepath();
		// Ids are compared with the container path's string form, so an id already on the include
		// path is not added twice.
		for (IIncludePathEntry entry : entries)
			if (entry.getEntryKind() == IIncludePathEntry.CPE_CONTAINER)
				containers.remove(entry.getPath().toString());

		// The array is sized to the old entries plus the remaining ids, and existing entries keep
		// their order at the front.
		IIncludePathEntry[] newEntries = new IIncludePathEntry[entries.length + containers.size()];
		int i = entries.length;
		System.arraycopy(entries, 0, newEntries, 0, i);
		for (String containerId : containers)
			newEntries[i++] = JavaScriptCore.newContainerEntry(new Path(containerId));

		jsProject.setRawIncludepath(newEntries, new NullProgressMonitor());
	}

	@Override
	public boolean mustRunInUIThread() {
		return false;
	}
}
