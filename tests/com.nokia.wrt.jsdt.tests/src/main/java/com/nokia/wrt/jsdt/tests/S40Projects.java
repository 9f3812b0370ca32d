package com.nokia.wrt.jsdt.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.validation.ValidationFramework;

import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.project.S40Project;

/**
 * Series 40 web app projects made as the new-project wizard makes them, and the markers their
 * build leaves.
 */
final class S40Projects {

    static final String S40_PROBLEM = "com.nokia.wrt.jsdt.s40jsdtproblem";

    private S40Projects() {
    }

    /** A new S40 project of the newest runtime version (2.0), or of the given one. */
    static IProject create(String name, String version) throws Exception {
        IProject project = new S40Project().createProject(name, null);
        if (version != null) {
            S40Util.setRuntimeVersionforProject(version, project);
        }
        settle();
        return project;
    }

    static IFile write(IProject project, String name, String text) throws CoreException {
        IFile file = project.getFile(name);
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    /**
     * "line severity: message" of the markers of the type (and subtypes) on the file once the
     * workspace is built and validated, in line order.
     */
    static List<String> markers(IFile file, String type) throws Exception {
        settle();
        List<String> found = new ArrayList<String>();
        for (IMarker marker : file.findMarkers(type, true, IResource.DEPTH_ZERO)) {
            int severity = marker.getAttribute(IMarker.SEVERITY, -1);
            found.add(marker.getAttribute(IMarker.LINE_NUMBER, -1)
                    + (severity == IMarker.SEVERITY_ERROR ? " error: " : severity == IMarker.SEVERITY_WARNING
                            ? " warning: " : " info: ") + marker.getAttribute(IMarker.MESSAGE, ""));
        }
        Collections.sort(found);
        return found;
    }

    /** Waits until the workspace is built and validated. */
    private static void settle() throws Exception {
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        for (Job job : Job.getJobManager().find(null)) {
            // the build that S40Util starts when the runtime version changes
            if (job.getName().startsWith("Invoking Js Builder")) {
                job.join();
            }
        }
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        ValidationFramework.getDefault().join(null);
    }
}
