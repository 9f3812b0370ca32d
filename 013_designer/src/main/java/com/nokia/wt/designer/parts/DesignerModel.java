/*
 * Wraps the DOM document being edited with the workspace file it came from and a project-scoped
 * preference node. The edit part reads and writes per-resolution CSS path keys in that node and
 * calls savePrefs to persist them.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.osgi.service.prefs.BackingStoreException;

public class DesignerModel {
    private IFile resFile;
    private IEclipsePreferences prefs;

    public IFile getResFile() {

        return resFile;
    }

    /**
     * @return the prefs
     */
    public IEclipsePreferences getPrefs() {
        return prefs;
    }

    private IDOMDocument document;

    public DesignerModel(IDOMDocument document) {
        this.document = document;
        IDOMModel domModel = document.getModel();

        // Get the Eclipse resource from location.
        String baseLoc = domModel.getBaseLocation();
        IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
        // Treats the DOM model's base location as a workspace-relative path; getFile returns a
        // handle without checking that the file exists.
        resFile = workspace.getFile(new Path(baseLoc));
        ProjectScope projScope = new ProjectScope(resFile.getProject());
        // Preferences are per project, so all pages in a project share this node and their keys
        // differ by page path.
        prefs = projScope.getNode("com.nokia.wt.designer");
    }

    public IDOMDocument getDocument() {

        return document;
    }

    public void savePrefs() {
        try {
            // A flush failure is logged, not thrown, so callers get no signal that the write
            // failed.
            prefs.flush();
        } catch (BackingStoreException e) {
            Activator.log(e);
        }
    }
}
