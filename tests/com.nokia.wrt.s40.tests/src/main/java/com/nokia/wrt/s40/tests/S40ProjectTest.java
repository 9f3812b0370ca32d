/*
 * Creates a project through S40TestProjects and checks what the S40 project type sets up: the
 * core, S40 and JavaScript natures, the S40 preview, JavaScript validator and validation builders
 * in the build spec, a versioned com.nokia.wrt.s40/2.0 include-path container, and an upgrade
 * property equal to WrtProject.WRT_VERSION.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.project.WrtProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

class S40ProjectTest {

	@Test
	void createdProjectHasNaturesBuildersAndNewestRuntimeContainer() throws Exception {
		IProject project = S40TestProjects.create("s40Create");

		assertTrue(project.hasNature("com.nokia.wrt.WrtProjectNature"));
		assertTrue(project.hasNature("com.nokia.wrt.s40.S40ProjectNature"));
		assertTrue(project.hasNature(JavaScriptCore.NATURE_ID));
		List<String> builders = new ArrayList<String>();
		// Builders are collected by name, so only their presence is checked and not their order.
		for (ICommand command : project.getDescription().getBuildSpec()) {
			builders.add(command.getBuilderName());
		}
		assertTrue(builders.contains("com.nokia.wrt.s40.S40PreviewBuilder"), builders.toString());
		assertTrue(builders.contains("org.eclipse.wst.jsdt.core.javascriptValidator"), builders.toString());
		assertTrue(builders.contains("org.eclipse.wst.validation.validationbuilder"), builders.toString());

		List<String> containers = new ArrayList<String>();
		// Only container entries of the raw include path are kept. The new project must carry the
		// versioned container path, unlike the unversioned one the include path page writes.
		for (IIncludePathEntry entry : JavaScriptCore.create(project).getRawIncludepath()) {
			if (entry.getEntryKind() == IIncludePathEntry.CPE_CONTAINER) {
				containers.add(entry.getPath().toString());
			}
		}
		assertTrue(containers.contains("com.nokia.wrt.s40/2.0"), containers.toString());
		// The upgrade property holds the current WRT version, which marks the new project as
		// already up to date.
		assertEquals(WrtProject.WRT_VERSION, project.getPersistentProperty(WrtProject.UPGRADE_PROPERTY));
	}
}
