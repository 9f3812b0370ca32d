/*
 * Creates a test-type project holding a placeholder data/items.json, asks SampleData to restore
 * the type's sample data, and checks that the file on disk now holds the sample content and that
 * the workspace sees it in sync.
 */
package com.nokia.wrt.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.sampledata.SampleData;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class SampleDataTest {

	@Test
	void restoresTheTypesSampleDataIntoDataFolder() throws Exception {
		IProject project = TestProjects.create("samples", "data/items.json", "{}");
		assertTrue(SampleData.getSampleDataBasedonProjectType(project));
		IFile restored = project.getFile("data/items.json");
		// Depth 0 compares only this file with the file system, not any members.
		assertTrue(restored.isSynchronized(0));
		assertEquals("{\"items\": [\"one\", \"two\"]}", Files.readString(restored.getLocation().toFile().toPath()).trim());
	}
}
