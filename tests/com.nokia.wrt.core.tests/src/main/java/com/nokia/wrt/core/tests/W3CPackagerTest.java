/*
 * Packages test-type projects with the packager their project type declares and inspects the
 * resulting .wgt zip. One test marks files and folders with the exclude property and checks that
 * only the rest end up in the archive, config.xml first, and that a second package leaves out the
 * first; the other checks that an invalid project yields no package.
 */
package com.nokia.wrt.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class W3CPackagerTest {

	private static IPackager packager(IProject project) {
		return ProjectTypeRepository.getInstance().getProjecType(project).getPackager();
	}

	private static List<String> entries(IFile wgt) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(wgt.getLocation().toFile())) {
			// Names are collected in the order stored in the zip, so the first is the first entry
			// written.
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	@Test
	void packagesProjectFilesRelativeToItLeavingExcludedOnesOut() throws Exception {
		IProject project = TestProjects.create("pkg", "index.html", "<html></html>", "icon.png", "png",
				"css/a.css", "p {}", "notes.txt", "excluded", ".preview/old.wgt", "excluded",
				"config.xml", TestProjects.config("version=\"1.0\"", "  <name>Pkg</name>\n  <icon src=\"icon.png\"/>\n"));
		// as WrtProject marks its .project and .settings
		project.getFile(".project").setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, "true");
		// A new project may have no .settings folder, and setting a persistent property on a
		// missing resource throws.
		if (project.getFolder(".settings").exists()) {
			project.getFolder(".settings").setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, "true");
		}
		project.getFile("notes.txt").setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, "true");
		project.getFolder(".preview").setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, "true");

		IFile wgt = packager(project).packageProject(project);
		// The package goes into the project root, named after the project.
		assertEquals(project.getFile("pkg.wgt"), wgt);
		// The package marks itself excluded, which is why repackaging below leaves it out.
		assertEquals("true", wgt.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY));
		assertTrue(wgt.isDerived());
		List<String> names = entries(wgt);
		assertEquals("config.xml", names.get(0));
		// config.xml is checked first before sorting; the sort makes the rest independent of the
		// order the packager walks folders.
		names.sort(null);
		// notes.txt, .preview and .project are excluded by property, leaving four entries.
		assertEquals(Arrays.asList("config.xml", "css/a.css", "icon.png", "index.html"), names);

		// the first package is itself left out of the next one
		TestProjects.write(project.getFile("index.html"), "<html><body/></html>");
		// This overload takes an output folder, a package name and a final false flag; it writes
		// pkg.wgt to the project root while the first pkg.wgt is still there.
		IFile again = packager(project).packageProject(project, project.getLocation().toOSString(), "pkg", false);
		// Still four entries: the existing pkg.wgt, marked excluded, is not packed into itself.
		assertEquals(4, entries(again).size());
	}

	@Test
	void invalidWebAppIsNotPackaged() throws Exception {
		IProject project = TestProjects.create("badpkg", "config.xml", TestProjects.config("", ""));
		// This bare config.xml validates in W3CWidgetValidatorTest when index.html exists; here
		// there is none, and packageProject returns null without writing a file.
		assertNull(packager(project).packageProject(project));
		assertFalse(new File(project.getLocation().toFile(), "badpkg.wgt").exists());
	}
}
