package com.nokia.wrt.chromium.debug.core.internal.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.debug.core.model.WorkspaceBridge;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Finds the project file a script URL of the debugged app was loaded from. A file: URL is looked
 * up by location; any other URL (the app served from the upload server or the simulator) by the
 * longest tail of its path that names a file of the project.
 */
public class SourceManager
{
    private final IProject project;

    SourceManager(IProject project)
    {
        this.project = project;
    }

    /**
     * The source manager of a WRT debug target, or null for another or a null target.
     */
    public static SourceManager getSourceManagerForTarget(IDebugTarget target)
    {
        if (target instanceof DebugTargetImpl) {
            WorkspaceBridge bridge = ((DebugTargetImpl) target).getWorkspaceRelations();
            if (bridge instanceof WRTWorkspaceBridge) {
                return ((WRTWorkspaceBridge) bridge).getSourceManager();
            }
        }
        return null;
    }

    /**
     * @return the project file of the script URL, or null when there is none
     */
    public IFile findScriptURL(String url)
    {
        if (project == null || !project.isAccessible() || url == null) {
            return null;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        if ("file".equals(uri.getScheme())) { //$NON-NLS-1$
            for (IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri)) {
                if (project.equals(file.getProject())) {
                    return file;
                }
            }
            return null;
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        String[] segments = new Path(path).segments();
        for (int i = 0; i < segments.length; i++) {
            StringBuilder tail = new StringBuilder();
            for (int j = i; j < segments.length; j++) {
                tail.append('/').append(segments[j]);
            }
            IResource member = project.findMember(tail.toString());
            if (member instanceof IFile) {
                return (IFile) member;
            }
        }
        return null;
    }
}
