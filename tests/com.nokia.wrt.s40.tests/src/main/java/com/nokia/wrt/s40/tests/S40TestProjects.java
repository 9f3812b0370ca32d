/*
 * Shared helpers for the S40 tests. create replaces any workspace project of the given name with a
 * new one made by the S40 project type's creation delegate, then writes a valid config.xml,
 * index.html and icon.png into it. config builds that config.xml text, and write stores UTF-8
 * text, creating missing parent folders first. waitFor pumps the event loop of Display.getCurrent,
 * so it and the tests using it must run on the UI thread.
 */
package com.nokia.wrt.s40.tests;

import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/** Makes Series 40 web app projects through the S40 project type, and small helpers. */
final class S40TestProjects {

	/**
	 * A plain start page with no mwl script. PackagerTest checks that the project's copy still
	 * equals it after packaging.
	 */
	static final String INDEX = "<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n</head>\n<body>Hello</body>\n</html>\n";

	private S40TestProjects() {
	}

	/**
	 * The project type is looked up in the repository by the name "S40 1.x".
	 */
	static ProjectType type() {
		return ProjectTypeRepository.getInstance().getProjectType("S40 1.x");
	}

	/** A new S40 project with a valid config.xml, index.html and icon.png, plus the given files. */
	static IProject create(String name, String... files) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		// The creation delegate makes the project with the S40 setup. The files written next
		// replace any files of the same name that the delegate made, because write overwrites
		// existing files.
		project = type().getProjectCreationDelegate().createProject(name, null);
		write(project.getFile("config.xml"), config(name, "version=\"1.0\"", ""));
		write(project.getFile("index.html"), INDEX);
		write(project.getFile("icon.png"), "png");
		// files holds path and content pairs. An odd count throws ArrayIndexOutOfBoundsException
		// when the last path is read.
		for (int i = 0; i < files.length; i += 2) {
			write(project.getFile(files[i]), files[i + 1]);
		}
		return project;
	}

	/**
	 * A valid S40 config.xml; versionAttr is put on &lt;widget&gt; (e.g. version="1.0"), extra
	 * inside it.
	 */
	static String config(String name, String versionAttr, String extra) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"http://example.com/" + name + "\" " + versionAttr + ">\n"
				+ "  <name short=\"" + name + "\">" + name + "</name>\n"
				+ "  <author email=\"dev@example.com\">Dev</author>\n"
				+ "  <icon src=\"icon.png\"/>\n"
				+ "  <content src=\"index.html\"/>\n"
				+ "  <feature name=\"nokia://s40.nokia.com/SAWRT/1.0\" required=\"true\"/>\n"
				+ extra + "</widget>\n";
	}

	/**
	 * Existing files are overwritten with force and without local history. New files are created
	 * with force.
	 */
	static void write(IFile file, String content) throws CoreException {
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	private static void mkdirs(IContainer container) throws CoreException {
		// The recursion stops at the project or at a folder that exists, and creates folders
		// outermost first. For js/app.js it creates only js.
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** Runs the UI event loop until the condition holds or the time is up; returns the condition. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event was waiting, and the 50 ms sleep then
			// keeps the loop from spinning.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(50);
			}
		}
		// The condition is checked once more after the time is up, so it still counts if it became
		// true during the last wait.
		return condition.getAsBoolean();
	}
}
