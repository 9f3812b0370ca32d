/*
 * Stand-in for com.nokia.carbide.templatewizard.processes.CopyFiles of the maker's template
 * wizard: copies files into the generated project. Each
 *   <parameter name="file" path="src/index.html" target="index.html" substitute="true"/>
 * copies path (relative to the template file) to target (project relative, default path);
 * with substitute="true" the text (UTF-8) gets $(KEY) replaced by the template values.
 */
package com.nokia.carbide.templatewizard.processes;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.carbide.template.engine.ITemplate;
import com.nokia.carbide.templatewizard.process.AbstractProjectProcess;
import com.nokia.carbide.templatewizard.process.IParameter;
import com.nokia.carbide.templatewizard.process.ProcessRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class CopyFiles extends AbstractProjectProcess {

	/**
	 * CopyFiles named directly by a template belongs to no plug-in; subclasses return theirs,
	 * whose bundle is then also where paths are looked up when the template has no URL.
	 */
	@Override
	protected Plugin getPlugin() {
		return null;
	}

	@Override
	public void process(ITemplate template, List<IParameter> parameters, IProgressMonitor monitor)
			throws CoreException {
		super.process(template, parameters, monitor);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
		for (IParameter parameter : parameters) {
			if (!"file".equals(parameter.getName())) //$NON-NLS-1$
				continue;
			String path = parameter.getAttributeValue("path"); //$NON-NLS-1$
			String target = parameter.getAttributeValue("target"); //$NON-NLS-1$
			if (target == null || target.length() == 0)
				target = path;
			URL source = resolve(path);
			if (source == null)
				throw new CoreException(new Status(IStatus.ERROR, getPluginId(), "Template file not found: " + path)); //$NON-NLS-1$
			try {
				copyFile(source, project.getFile(target), Boolean.parseBoolean(parameter.getAttributeValue("substitute")), monitor); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				throw new CoreException(new Status(IStatus.ERROR, getPluginId(), e.getMessage(), e));
			}
		}
	}

	/**
	 * Writes the URL's content to the file, creating missing folders and replacing an existing
	 * file.
	 */
	protected void copyFile(URL url, IFile file, boolean substitute, IProgressMonitor monitor)
			throws CoreException, UnsupportedEncodingException {
		byte[] content;
		try (InputStream in = url.openStream()) {
			content = in.readAllBytes();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, getPluginId(), "Cannot read " + url, e)); //$NON-NLS-1$
		}
		if (substitute) {
			String text = new String(content, "UTF-8"); //$NON-NLS-1$
			content = ProcessRunner.substitute(text, getTemplate().getTemplateValues()).getBytes("UTF-8"); //$NON-NLS-1$
		}
		createFolders(file.getParent(), monitor);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, monitor);
		else
			file.create(new ByteArrayInputStream(content), true, monitor);
	}

	private void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			createFolders(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		}
	}

	private URL resolve(String path) {
		if (path == null)
			return null;
		ITemplate template = getTemplate();
		if (template instanceof Template && ((Template) template).getTemplateUrl() != null) {
			try {
				URL url = new URL(((Template) template).getTemplateUrl(), path);
				url.openStream().close();
				return url;
			} catch (IOException e) {
				return null;
			}
		}
		Plugin plugin = getPlugin();
		return plugin == null ? null : FileLocator.find(plugin.getBundle(), new Path(path), null);
	}
}
