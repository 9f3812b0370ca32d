package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.pagedesigner.parts.DocumentEditPart;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Keeps, for each open page model, the CSS model of each screen resolution (from the project
 * preferences, key "<page project-relative path>$<WxH>", value the project-relative CSS path) and
 * which resolution is current. The current resolution's style sheet is the one the page is drawn
 * with.
 */
public final class DStyleSheetManager {

    private static DStyleSheetManager instance;

    private final Map<IDOMModel, ResolutionModelEntry[]> entries = new HashMap<IDOMModel, ResolutionModelEntry[]>();

    /** The document part each page model is drawn by, told when its current style sheet changes. */
    private final Map<IDOMModel, DocumentEditPart> documentParts = new HashMap<IDOMModel, DocumentEditPart>();

    private DStyleSheetManager() {
    }

    public static DStyleSheetManager getInstance() {
        if (instance == null) {
            instance = new DStyleSheetManager();
        }
        return instance;
    }

    /**
     * Loads the CSS model named in the preferences for each resolution, releasing models no longer
     * named. When the current resolution's model changes, the page is drawn again with it.
     */
    public void loadStyleSheetsforModel(DesignerModel dm) {
        IDOMModel model = dm.getDocument().getModel();
        ResolutionModelEntry[] list = getEntries(model);
        IFile resFile = dm.getResFile();
        IProject project = resFile.getProject();
        String relPathStr = resFile.getProjectRelativePath().toString();
        for (ResolutionModelEntry entry : list) {
            String cssPath = dm.getPrefs().get(relPathStr + "$" + entry.getScreenResolution().toString(), null); //$NON-NLS-1$
            IFile cssFile = cssPath == null ? null : project.getFile(cssPath);
            ICSSModel old = entry.getCSSModel();
            if (old != null && (cssFile == null || !cssFile.getFullPath().toString().equals(old.getBaseLocation()))) {
                release(model, old);
                entry.setCSSModel(null);
            }
            if (entry.getCSSModel() == null && cssFile != null && cssFile.exists()) {
                entry.setCSSModel(load(cssFile));
                if (entry.isCurrent() && documentParts.get(model) != null) {
                    documentParts.get(model).styleUpdate(entry.getCSSModel());
                }
            }
        }
    }

    /**
     * Makes sr the current resolution of the page: the document part listens to its style sheet
     * instead of the previous one's and draws the page with it.
     */
    public void setScreenResolution(DocumentEditPart dep, DesignerModel dm, ScreenResolution sr) {
        IDOMModel model = dm.getDocument().getModel();
        if (!entries.containsKey(model)) {
            loadStyleSheetsforModel(dm);
        }
        ICSSModel cssModel = null;
        for (ResolutionModelEntry entry : getEntries(model)) {
            if (entry.isCurrent() && entry.getCSSModel() != null) {
                entry.getCSSModel().removeStyleListener(dep);
            }
            entry.setCurrent(entry.getScreenResolution() == sr);
            if (entry.isCurrent()) {
                cssModel = entry.getCSSModel();
            }
        }
        if (cssModel != null) {
            cssModel.addStyleListener(dep);
        }
        documentParts.put(model, dep);
        dep.styleUpdate(cssModel);
    }

    /**
     * @return the current resolution of the page, or null when none was set
     */
    public ScreenResolution getCurrentScreenResolutionforModel(IDOMModel model) {
        ResolutionModelEntry[] list = entries.get(model);
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isCurrent()) {
                return list[i].getScreenResolution();
            }
        }
        return null;
    }

    /**
     * @return the CSS model loaded for that resolution of the page, or null
     */
    public ICSSModel getCSSModelforScreenResolution(IDOMModel model, ScreenResolution sr) {
        ResolutionModelEntry[] list = entries.get(model);
        return list == null ? null : list[sr.ordinal()].getCSSModel();
    }

    /**
     * Releases the page's CSS models and forgets the page (its designer was closed).
     */
    public void releaseContentforModel(IDOMModel model) {
        ResolutionModelEntry[] list = entries.remove(model);
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].getCSSModel() != null) {
                release(model, list[i].getCSSModel());
            }
        }
        documentParts.remove(model);
    }

    private ResolutionModelEntry[] getEntries(IDOMModel model) {
        ResolutionModelEntry[] list = entries.get(model);
        if (list == null) {
            ScreenResolution[] all = ScreenResolution.values();
            list = new ResolutionModelEntry[all.length];
            for (int i = 0; i < all.length; i++) {
                list[i] = new ResolutionModelEntry(all[i]);
            }
            entries.put(model, list);
        }
        return list;
    }

    private ICSSModel load(IFile cssFile) {
        try {
            IStructuredModel m = StructuredModelManager.getModelManager().getModelForEdit(cssFile);
            if (m instanceof ICSSModel) {
                return (ICSSModel) m;
            }
            if (m != null) {
                m.releaseFromEdit();
            }
        } catch (Exception e) {
            Activator.log(e);
        }
        return null;
    }

    private void release(IDOMModel model, ICSSModel cssModel) {
        if (documentParts.get(model) != null) {
            cssModel.removeStyleListener(documentParts.get(model));
        }
        cssModel.releaseFromEdit();
    }
}
