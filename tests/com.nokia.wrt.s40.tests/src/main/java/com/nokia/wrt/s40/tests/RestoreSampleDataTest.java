/*
 * Runs the Restore Sample Data action on a fresh S40 project and checks that data/sample.json in
 * the project now equals sampledata/sample.json shipped in the com.nokia.wrt.s40 bundle.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nokia.wrt.sampledata.RestoreSampleDataActionDelegate;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class RestoreSampleDataTest {

	@Test
	void restoreFillsDataWithTheS40SampleData() throws Exception {
		IProject project = S40TestProjects.create("s40Data");
		RestoreSampleDataActionDelegate action = new RestoreSampleDataActionDelegate();
		// The delegate gets its target project through selectionChanged before run. An empty
		// Action serves as the IAction argument, and run is then called with null.
		action.selectionChanged(new Action() { }, new StructuredSelection(project));
		action.run(null);

		// FileLocator.toFileURL turns the bundle entry into a file URL on disk, so its text can be
		// read with java.nio.
		String shipped = Files.readString(new java.io.File(FileLocator.toFileURL(
				Platform.getBundle("com.nokia.wrt.s40").getEntry("sampledata/sample.json")).getPath()).toPath());
		assertEquals(shipped, Files.readString(project.getFile("data/sample.json").getLocation().toFile().toPath()));
	}
}
