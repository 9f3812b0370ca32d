/*
 * Stand-in for com.nokia.carbide.templatewizard.process.AbstractProjectProcess of the maker's
 * template wizard: base of a template process that works on the project being generated. The
 * project is named by the parameter <parameter name="project" projectName="..."/>.
 */
package com.nokia.carbide.templatewizard.process;

import com.nokia.carbide.template.engine.ITemplate;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public abstract class AbstractProjectProcess {

	private ITemplate template;
	private String projectName;

	/**
	 * The plug-in the process belongs to; its id goes into the statuses the process reports.
	 */
	protected abstract Plugin getPlugin();

	/**
	 * Records the template and the project name. Subclasses call this first.
	 * @throws CoreException when no parameter names the project
	 */
	public void process(ITemplate template, List<IParameter> parameters, IProgressMonitor monitor)
			throws CoreException {
		this.template = template;
		projectName = null;
		for (IParameter parameter : parameters) {
			if ("project".equals(parameter.getName())) //$NON-NLS-1$
				projectName = parameter.getAttributeValue("projectName"); //$NON-NLS-1$
		}
		if (projectName == null || projectName.trim().length() == 0)
			throw new CoreException(new Status(IStatus.ERROR, getPluginId(),
					getClass().getName() + ": no <parameter name=\"project\" projectName=\"...\"/>")); //$NON-NLS-1$
		projectName = projectName.trim();
	}

	protected String getProjectName() {
		return projectName;
	}

	protected ITemplate getTemplate() {
		return template;
	}

	/**
	 * A process that opens dialogs or touches widgets returns true and is run on the display
	 * thread.
	 */
	public boolean mustRunInUIThread() {
		return false;
	}

	protected String getPluginId() {
		Plugin plugin = getPlugin();
		return plugin != null ? plugin.getBundle().getSymbolicName() : "com.nokia.carbide.templatewizard"; //$NON-NLS-1$
	}
}
