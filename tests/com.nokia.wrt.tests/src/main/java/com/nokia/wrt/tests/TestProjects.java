/*
 * Shared fixtures for the wrt tests: create makes and opens a workspace project with the given
 * nature ids. write creates or replaces a file's UTF-8 contents. waitUntil polls a condition while
 * keeping the SWT event loop running, so it must be called on the UI thread, where
 * Display.getCurrent() is not null.
 */
package com.nokia.wrt.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

final class TestProjects {

    /**
     * Nature ids passed to create to choose the project's type.
     */
    static final String WRT = "com.nokia.wrt.WrtProjectNature";
    static final String S40 = "com.nokia.wrt.s40.S40ProjectNature";
    static final String TEST_TYPE = "com.nokia.wrt.tests.nature";

    private TestProjects() {
    }

    /**
     * An open project with the given nature ids in its description.
     */
    static IProject create(String name, String... natures) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(name);
        IProjectDescription description = workspace.newProjectDescription(name);
        description.setNatureIds(natures);
        // Creating a project that already exists throws, so each test uses a name of its own.
        project.create(description, null);
        project.open(null);
        return project;
    }

    static IFile write(IProject project, String path, String text) throws CoreException {
        IFile file = project.getFile(path);
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // Force is on and no local history is kept when replacing contents.
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    /**
     * Runs the UI event loop until the condition holds or 30 s have passed.
     */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Drains every pending event before each 50 ms sleep.
            while (Display.getCurrent().readAndDispatch()) {
            }
            Thread.sleep(50);
        }
        // Checked once more so the result reflects the condition even after the timeout.
        return condition.getAsBoolean();
    }
}
