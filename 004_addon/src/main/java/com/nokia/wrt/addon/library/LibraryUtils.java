package com.nokia.wrt.addon.library;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.addon.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

/**
 * Where a project keeps its add-on libraries (lib/&lt;directory&gt;/) and their metadata
 * (.settings/), and the copying of libraries into it.
 */
public final class LibraryUtils {
    private static final String LIB_FOLDER = "lib"; //$NON-NLS-1$
    private static final String METADATA_FOLDER = ".settings"; //$NON-NLS-1$
    private static final String METADATA_FILE = "com.nokia.wrt.addon.libraries.xml"; //$NON-NLS-1$
    /**
     * Under the metadata folder: a library is put together here before it replaces the project's
     * copy.
     */
    private static final String TEMP_FOLDER = ".addon_tmp"; //$NON-NLS-1$

    private LibraryUtils() {
    }

    public static IFolder getMetadataFolder(IProject project) {
        return project.getFolder(METADATA_FOLDER);
    }

    /**
     * The metadata XML file; its folder is made when missing, so the file can be written.
     */
    public static File getMetaDataFilePath(IProject project) {
        File folder = getMetadataFolder(project).getLocation().toFile();
        folder.mkdirs();
        return new File(folder, METADATA_FILE);
    }

    public static IFolder getLibPath(IProject project) {
        return project.getFolder(LIB_FOLDER);
    }

    /**
     * The library's files relative to its directory, '/'-separated, or null when the library
     * cannot be read.
     */
    public static String[] getLibraryFiles(LibraryInfo library) {
        File dir = getLibraryDirectory(library);
        if (dir == null) {
            return null;
        }
        List<String> files = new ArrayList<String>();
        listFiles(dir, "", files); //$NON-NLS-1$
        return files.toArray(new String[files.size()]);
    }

    private static void listFiles(File dir, String prefix, List<String> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", files); //$NON-NLS-1$
            } else {
                files.add(prefix + child.getName());
            }
        }
    }

    /**
     * The library's directory on disk (a bundle in a jar has it extracted), or null.
     */
    private static File getLibraryDirectory(LibraryInfo library) {
        URL url = library.getURL();
        if (url == null) {
            return null;
        }
        try {
            File dir = new File(FileLocator.toFileURL(url).getPath());
            return dir.isDirectory() ? dir : null;
        } catch (IOException e) {
            Activator.log(e);
            return null;
        }
    }

    /**
     * @return true when a file of the library is missing from lib/&lt;directory&gt;/ of the project
     *         or differs from the library's own
     */
    public static boolean checkContentofLibrary(IProject project, LibraryInfo library) {
        File dir = getLibraryDirectory(library);
        String[] files = getLibraryFiles(library);
        if (dir == null || files == null) {
            return false;
        }
        File copy = getLibPath(project).getFolder(library.getDirectory()).getLocation().toFile();
        for (String name : files) {
            File copied = new File(copy, name);
            try {
                if (!copied.isFile()
                        || !Arrays.equals(Files.readAllBytes(copied.toPath()), Files.readAllBytes(new File(dir, name).toPath()))) {
                    return true;
                }
            } catch (IOException e) {
                Activator.log(e);
                return true;
            }
        }
        return false;
    }

    private static File getTempDir(IProject project) {
        return new File(getMetadataFolder(project).getLocation().toFile(), TEMP_FOLDER);
    }

    /**
     * Removes what an interrupted copy left behind.
     */
    public static void cleanupTempDir(IProject project) {
        File temp = getTempDir(project);
        if (temp.exists()) {
            FileUtils.delTree(temp, true);
        }
    }

    /**
     * Copies each library to lib/&lt;directory&gt;/, replacing an earlier copy, and records it in
     * the metadata. The copy is put together in the temporary folder first, so a failed copy
     * leaves the project's copy as it was.
     */
    public static void copyFiles(IProject project, LibraryInfo[] libraries, AddonXMLMetaData metaData) {
        IFolder libFolder = getLibPath(project);
        File temp = getTempDir(project);
        for (LibraryInfo library : libraries) {
            File source = getLibraryDirectory(library);
            if (source == null) {
                continue;
            }
            try {
                cleanupTempDir(project);
                FileUtils.copyDir(source, temp, null);
                File target = libFolder.getFolder(library.getDirectory()).getLocation().toFile();
                if (target.exists() && !FileUtils.delTree(target, true)) {
                    throw new IOException("Cannot replace " + target); //$NON-NLS-1$
                }
                target.getParentFile().mkdirs();
                Files.move(new File(temp, source.getName()).toPath(), target.toPath());
                metaData.updateAddonLibraryMetadata(library);
            } catch (IOException e) {
                Activator.log(e);
            } finally {
                cleanupTempDir(project);
            }
        }
        try {
            libFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            Activator.log(e);
        }
    }

    /**
     * Appends the libraries' JavaScript containers that the project's include path lacks.
     */
    public static void addJSDTContainers(IProject project, LibraryInfo[] libraries) {
        try {
            if (!project.hasNature(JavaScriptCore.NATURE_ID)) {
                return;
            }
            IJavaScriptProject jsProject = JavaScriptCore.create(project);
            IIncludePathEntry[] entries = jsProject.getRawIncludepath();
            Set<String> ids = new LinkedHashSet<String>();
            for (LibraryInfo library : libraries) {
                ids.addAll(Arrays.asList(library.getJSDTContainerIds()));
            }
            for (IIncludePathEntry entry : entries) {
                ids.remove(entry.getPath().toString());
            }
            if (ids.isEmpty()) {
                return;
            }
            List<IIncludePathEntry> newEntries = new ArrayList<IIncludePathEntry>(Arrays.asList(entries));
            for (String id : ids) {
                newEntries.add(JavaScriptCore.newContainerEntry(new Path(id)));
            }
            jsProject.setRawIncludepath(newEntries.toArray(new IIncludePathEntry[newEntries.size()]),
                    new NullProgressMonitor());
        } catch (CoreException e) {
            Activator.log(e);
        }
    }
}
