/*
 * Checks that a library container addressed by a runtime version path resolves to exactly two
 * library files for that version, and that a version with no library folder falls back to 1.0. Two
 * container entries are added to a plain JavaScript project's include path, and then
 * JavaScriptCore is asked for each container.
 */
package com.nokia.wrt.jsdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

class S40LibraryContainerTest {

    @Test
    void containerResolvesTheLibrariesOfItsVersion() throws Exception {
        // The project is reused when it already exists, and otherwise it is created with only the
        // JavaScript nature.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("jsLibs");
        if (!project.exists()) {
            IProjectDescription description = ResourcesPlugin.getWorkspace()
                    .newProjectDescription(project.getName());
            description.setNatureIds(new String[] { JavaScriptCore.NATURE_ID });
            project.create(description, null);
        }
        project.open(null);
        IJavaScriptProject jsProject = JavaScriptCore.create(project);
        IIncludePathEntry[] raw = jsProject.getRawIncludepath();
        // The array holds the existing raw entries first, followed by one container entry each for
        // versions 2.0 and 9.9.
        IIncludePathEntry[] withS40 = new IIncludePathEntry[raw.length + 2];
        System.arraycopy(raw, 0, withS40, 0, raw.length);
        withS40[raw.length] = JavaScriptCore.newContainerEntry(new Path("com.nokia.wrt.s40/2.0"));
        withS40[raw.length + 1] = JavaScriptCore.newContainerEntry(new Path("com.nokia.wrt.s40/9.9"));
        jsProject.setRawIncludepath(withS40, null);

        IJsGlobalScopeContainer container = JavaScriptCore.getJsGlobalScopeContainer(
                new Path("com.nokia.wrt.s40/2.0"), jsProject);
        // A known version shows in brackets in the description, while the fallback container's
        // description at 192 has none.
        assertEquals("Nokia S40 Library [2.0]", container.getDescription());
        assertLibraries(container, "2.0");

        // A version without library folder falls back to 1.0.
        IJsGlobalScopeContainer unknown = JavaScriptCore.getJsGlobalScopeContainer(
                new Path("com.nokia.wrt.s40/9.9"), jsProject);
        assertEquals("Nokia S40 Library", unknown.getDescription());
        assertLibraries(unknown, "1.0");
    }

    private static void assertLibraries(IJsGlobalScopeContainer container, String version) {
        IIncludePathEntry[] entries = container.getIncludepathEntries();
        // The entries are compared by index, so their order must be widget.js and then mwl.js.
        assertEquals(2, entries.length);
        String[] names = { "widget.js", "mwl.js" };
        for (int i = 0; i < 2; i++) {
            assertEquals(IIncludePathEntry.CPE_LIBRARY, entries[i].getEntryKind());
            String path = entries[i].getPath().toString();
            assertTrue(path.endsWith("libraries/s40/" + version + "/" + names[i]), path);
            // Besides ending in the versioned library path, each entry must name a file that
            // exists on disk.
            assertTrue(new File(path).isFile(), path);
        }
    }
}
