/*
 * Builds throwaway workspace projects for the core tests: create deletes any project of the same
 * name, makes and opens a new one, gives it the test nature and writes the given files, creating
 * parent folders as needed. write overwrites an existing file or creates a new one, and config
 * wraps attributes and a body into a config.xml widget element.
 */
package com.nokia.wrt.core.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Makes workspace projects of the test project type. */
final class TestProjects {

	/**
	 * The only nature created projects get; setNatureIds replaces whatever natures the description
	 * held.
	 */
	static final String NATURE = "com.nokia.wrt.core.tests.testNature";

	static final String TYPE = "com.nokia.wrt.core.tests.type";

	private TestProjects() {
	}

	/**
	 * A new project of the test type holding the given files: path, content, path, content...
	 */
	static IProject create(String name, String... files) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		// The project has to be open before its description can be read or changed.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { NATURE });
		project.setDescription(description, null);
		// Arguments alternate path and content, so their count must be even.
		for (int i = 0; i < files.length; i += 2) {
			write(project.getFile(files[i]), files[i + 1]);
		}
		return project;
	}

	static void write(IFile file, String content) throws CoreException {
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// force true writes even when the workspace is out of sync with disk; false keeps no
			// local history.
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	private static void mkdirs(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/**
	 * For example config("version=\"1.0\"", "") gives the XML declaration, a widget start tag with
	 * the W3C namespace and that attribute, and its end tag.
	 */
	static String config(String widgetAttributes, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<widget xmlns=\"http://www.w3.org/ns/widgets\" " + widgetAttributes + ">\n"
				+ body + "</widget>\n";
	}
}
