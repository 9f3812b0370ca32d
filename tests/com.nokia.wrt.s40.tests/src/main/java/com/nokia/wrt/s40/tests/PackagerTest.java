/*
 * Packages a project that holds an extra script and a file marked excluded, reads each entry of
 * the produced .wgt into a map from name to text, and checks the entries. config.xml and js/app.js
 * are in, notes.txt is left out, the packaged index.html references mwl-1.0.js, and a non-empty
 * mwl-1.0.js is added. The project's own index.html stays byte for byte equal to
 * S40TestProjects.INDEX.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.packager.WRTPackagerConstants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class PackagerTest {

	@Test
	void packageInjectsMwlIntoStartPagesAndLeavesExcludedFilesOut() throws Exception {
		// The extra arguments are path and content pairs, so js/app.js and notes.txt are written
		// beside the standard files.
		IProject project = S40TestProjects.create("s40Package", "js/app.js", "var a = 1;", "notes.txt", "private");
		// Setting the packager's exclude property to "true" on notes.txt is what keeps it out of
		// the package.
		project.getFile("notes.txt").setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, "true");

		// The project's own location is passed as the output location. The returned .wgt is then
		// opened as a zip file.
		IFile wgt = S40TestProjects.type().getPackager().packageProject(project,
				project.getLocation().toOSString(), "s40Package", false);
		assertNotNull(wgt);

		Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(wgt.getLocation().toFile())) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				// Every entry is decoded as UTF-8 text, which works here because each packaged
				// file, icon.png included, was written as text.
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertTrue(entries.containsKey("config.xml"), entries.keySet().toString());
		assertTrue(entries.containsKey("js/app.js"), entries.keySet().toString());
		assertFalse(entries.containsKey("notes.txt"), entries.keySet().toString());
		assertTrue(entries.get("index.html").contains("src=\"mwl-1.0.js\""), entries.get("index.html"));
		assertTrue(entries.get("mwl-1.0.js").length() > 0);
		// the project's own start page is left as it was
		assertEquals(S40TestProjects.INDEX, Files.readString(project.getFile("index.html").getLocation().toFile().toPath()));
	}
}
