/*
 * Drives a GEF edit part for a page preview. It places the single document child inside a
 * scrolling frame sized to a screen resolution, switches the preview between resolutions, and runs
 * a settings panel that maps each resolution to a CSS file. Every button it listens to reports to
 * actionPerformed, which dispatches on the button's type code. The CSS paths live in
 * project-scoped preferences. Their keys join the page's project-relative path, "$" and the
 * resolution. initCSSFrame prunes and shows them, the browse dialog changes them, and apply writes
 * them back, reloads the style sheets and reattaches the document edit part as a style listener.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.parts.DocumentEditPart;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.wst.common.ui.internal.viewers.ResourceFilter;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Serves as the draw2d ActionListener for its own buttons. Every method casts getModel() to
 * DesignerModel, so the model must be one.
 */
public class DesignerEditPart extends AbstractGraphicalEditPart implements ActionListener {

    @Override
    protected IFigure createFigure() {
        // Whether the settings panel opens on creation depends on shouldShowSettings, which checks
        // that CSS models are loaded for every resolution.
        return new DesignerFigure(this, this.shouldShowSettings());
    }

    @Override
    protected void addChildVisual(EditPart childEditPart, int index) {
        IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
        List children = getContentPane().getChildren();
        int size = children.size();
        // The index argument is ignored. The child figure is not added to the content pane
        // directly. It becomes the contents of the scroll pane in the last InternalContentFrame
        // found scanning from the end, replacing whatever that pane held.
        for (int iCtr = size - 1; iCtr >= 0; iCtr--) {

            InternalFrame frame = (InternalFrame) children.get(iCtr);
            if (frame instanceof InternalContentFrame) {
                // Relies on the scroll pane being the content frame's first child, as
                // DesignerFigure.getContentFrame builds it.
                ScrollPane scrollpane = (ScrollPane) frame.getChildren().get(0);
                scrollpane.setContents(child);
                break;
            }
        }

        // On load, Set the style for Screen resolution FT...
        if (childEditPart instanceof S40DocumentEditPart) {
            DStyleSheetManager.getInstance().setScreenResolution((S40DocumentEditPart) childEditPart,
                                                                 (DesignerModel) this.getModel(),
                                                                 ScreenResolution.FT);
        }
    }

    @Override
    protected void createEditPolicies() {
    }

    @Override
    protected List getModelChildren() {
        // Always exactly one model child, the DOM document. This part therefore has a single child
        // edit part, the one addChildVisual puts into the scroll pane.
        List<Object> list = new ArrayList<Object>();
        DesignerModel model = (DesignerModel) this.getModel();
        list.add(model.getDocument());
        return list;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Button src = (Button) event.getSource();
        ButtonUserData bud = (ButtonUserData) src.getModel().getUserData();
        // Type codes: 1 is a toolbar resolution button and 2 the Settings button, both set in
        // DesignerFigure. 3 is a per-resolution Browse button, set in initCSSFrame. 4 applies and
        // 5 closes; any other code is ignored.
        switch (bud.getBtnType()) {

        case 1:
            resolutionChangeRoutine(bud);
            break;

        case 2:
            showSettingDialog();
            break;

        case 3:
            showCSSFileBrowseDialog(src);
            break;

        case 4:
            performCSSDialogApply(src);
            break;

        case 5:
            dialogClose();
            break;
        }
    }

    private void performCSSDialogApply(Button src) {
        // Apply is disabled up front, and the status text set next is shown while the sheets load.
        src.setEnabled(false);
        DesignerModel dm = (DesignerModel) this.getModel();
        IDOMModel model = dm.getDocument().getModel();

        DesignerFigure dFigure = (DesignerFigure) this.getContentPane();
        CSSSelectionFrame cssFrame = dFigure.getCSSSelectionFrame();
        cssFrame.getStatusLabel().setText("Loading StyleSheets...");
        cssFrame.getStatusLabel().setForegroundColor(ColorConstants.green);
        Figure figure = cssFrame.getResContentFigure();
        List children = figure.getChildren();
        int size = children.size();
        IFile resFile = dm.getResFile();
        IEclipsePreferences prefs = dm.getPrefs();
        IPath relativePath = resFile.getProjectRelativePath();
        String relPathStr = relativePath.toString();
        boolean prefUpdated = false;
        // Only bars whose browse button holds a path at index 1 are written. A key is rewritten
        // only when its stored value is absent or differs, so re-applying the same choices leaves
        // prefUpdated false and skips the reload. For example, page a/p.html and resolution R give
        // key a/p.html$R.
        for (int iCtr = 0; iCtr < size; iCtr++) {
            ResolutionBarFigure rbf = (ResolutionBarFigure) children.get(iCtr);
            ButtonUserData tbud = (ButtonUserData) rbf.getBrowsebtn().getModel().getUserData();
            Object[] userData = tbud.getUserData();
            Object cssPath = userData[1];
            if (cssPath != null) {
                String key = relPathStr + "$" + rbf.getScreenResolution().toString();
                String oldVal = prefs.get(key, null);
                if ((oldVal == null) || !(cssPath.toString().equals(oldVal))) {
                    prefs.put(key, cssPath.toString());
                    prefUpdated = true;
                }
            }
        }
        // The document edit part is removed as a listener from the CSS model looked up for the
        // current resolution before the reload. It is added to the model looked up for that
        // resolution after the reload. With no current resolution, FT is set through
        // setScreenResolution instead of reattaching.
        if (prefUpdated) {
            ScreenResolution sr = DStyleSheetManager.getInstance().getCurrentScreenResolutionforModel(model);
            DocumentEditPart dep = getDocumentEditPart();

            if (sr != null) {
                ICSSModel cssModel = DStyleSheetManager.getInstance().getCSSModelforScreenResolution(model, sr);
                if (cssModel != null) {
                    cssModel.removeStyleListener(dep);
                }
            }

            DStyleSheetManager.getInstance().loadStyleSheetsforModel(dm);
            if (sr == null) {
                sr = ScreenResolution.FT;
                DStyleSheetManager.getInstance().setScreenResolution(dep, dm, sr);
            } else {
                ICSSModel cssModel = DStyleSheetManager.getInstance().getCSSModelforScreenResolution(model, sr);
                if (cssModel != null) {
                    cssModel.addStyleListener(dep);
                }
            }
            // Preferences are flushed only when some key changed.
            dm.savePrefs();
        }
        // The settings frame is removed on every apply, whether or not any preference changed.
        dFigure.remove(cssFrame);
        dFigure.invalidateTree();
        dFigure.validate();
    }

    /**
     * @return the first child edit part that is a DocumentEditPart, or null
     */
    private DocumentEditPart getDocumentEditPart() {
        List editChildren = this.getChildren();
        DocumentEditPart dep = null;
        for (int i = 0; i < editChildren.size(); i++) {
            EditPart child = (EditPart) editChildren.get(i);
            if (child instanceof DocumentEditPart) {
                dep = (DocumentEditPart) child;
                break;
            }
        }
        return dep;
    }

    private void showCSSFileBrowseDialog(Button src) {
        ButtonUserData bud = (ButtonUserData) src.getModel().getUserData();
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        // Browses the page's project as a workspace tree, filtered to css files with single
        // selection. It starts at the path stored at index 1 of the button's data when that path
        // still names a project member.
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        IFile resFile = ((DesignerModel) this.getModel()).getResFile();
        IProject project = resFile.getProject();
        dialog.setInput(project);

        Object[] userData = bud.getUserData();
        Object resPath = userData[1];

        IResource resource = null;
        if (resPath != null) {
            resource = project.findMember(resPath.toString());
        }
        if (resource != null) {
            dialog.setInitialSelection(resource);
        }
        dialog.addFilter(new ResourceFilter(new String[] { "css" }, null));
        dialog.setAllowMultiple(false);
        dialog.setTitle("Select CSS file!!!");
        dialog.setMessage("Select CSS file!!!");
        dialog.setValidator(new ISelectionStatusValidator() {

            @Override
            public IStatus validate(Object[] selection) {
                // Returns OK only when the first selected item is a file, so a folder cannot be
                // confirmed.
                if ((selection != null) && (selection.length > 0) && (selection[0] instanceof IFile)) {
                    return new Status(Status.OK, Activator.PLUGIN_ID, Status.OK, "", null);
                } else {
                    return new Status(Status.ERROR, Activator.PLUGIN_ID, Status.ERROR, "", null);
                }
            }
        });
        if (dialog.open() == Window.OK) {
            DesignerFigure dFigure = (DesignerFigure) this.getContentPane();
            CSSSelectionFrame cssFrame = dFigure.getCSSSelectionFrame();
            IResource res = (IResource) dialog.getFirstResult();
            IPath path = res.getProjectRelativePath();
            // A container gets a trailing separator.
            if (res instanceof IContainer) {
                path = path.addTrailingSeparator();
            }
            // The stored value is project-relative. The label shows it relative to the page's
            // folder through getRelativeResPath.
            String value = path.toString();
            ResolutionBarFigure rbfig = (ResolutionBarFigure) src.getParent();
            // Picking the same path again changes nothing. A new path updates the bar's label and
            // turns the resolution label black. It is stored back at index 1 of the button data,
            // where validateInputs and apply read it.
            if (!value.equals(userData[1])) {
                String cssRelPath = getRelativeResPath(resFile, value);
                rbfig.getCssFileLabel().setText(cssRelPath);
                rbfig.getResLabel().setForegroundColor(ColorConstants.black);
                userData[1] = value;
                bud.setUserData(userData);

                // Apply is enabled only once every resolution bar has a path; otherwise the status
                // text from initCSSFrame stays.
                if (this.validateInputs(cssFrame)) {
                    cssFrame.getStatusLabel().setText("");
                    cssFrame.getApplyBtn().setEnabled(true);
                }
            }
        }

    }

    private void dialogClose() {
        DesignerFigure desFigure = (DesignerFigure) this.getContentPane();
        // Only removes the frame. Paths chosen but not applied remain in the button data until the
        // next initCSSFrame replaces them.
        desFigure.remove(desFigure.getCSSSelectionFrame());
        desFigure.invalidate();
        desFigure.validate();
    }

    private void showSettingDialog() {
        DesignerFigure desFigure = (DesignerFigure) this.getContentPane();
        // Close is enabled before initCSSFrame. initCSSFrame disables it again if any resolution
        // lacks a stored CSS path, so an incomplete panel offers no Close.
        desFigure.add(desFigure.getCSSSelectionFrame());
        desFigure.getCSSSelectionFrame().getCloseBtn().setEnabled(true);
        this.initCSSFrame(desFigure.getCSSSelectionFrame());
        desFigure.getCSSSelectionFrame().getApplyBtn().setEnabled(false);
        desFigure.invalidate();
        desFigure.validate();
    }

    private void resolutionChangeRoutine(ButtonUserData bud) {
        DesignerFigure desFigure = (DesignerFigure) this.getContentPane();
        List children = this.getChildren();
        // Applies the resolution at index 0 of the toolbar button's data to the first
        // DocumentEditPart child and resizes the content frame to match. With no such child
        // nothing changes.
        for (int i = 0; i < children.size(); i++) {
            EditPart child = (EditPart) children.get(i);
            if (child instanceof DocumentEditPart) {
                ScreenResolution sr = (ScreenResolution) bud.getUserData()[0];
                DStyleSheetManager.getInstance().setScreenResolution((DocumentEditPart) child, (DesignerModel) this.getModel(), sr);
                desFigure.updateContentforResolution(sr);
                break;
            }
        }
    }

    /**
     * Validate the inputs and return true if data is valid.
     * @param cssFrame
     * @return
     */
    private boolean validateInputs(CSSSelectionFrame cssFrame) {
        Figure fig = cssFrame.getResContentFigure();
        List children = fig.getChildren();
        int size = children.size();
        for (int iCtr = 0; iCtr < size; iCtr++) {
            ResolutionBarFigure rbf = (ResolutionBarFigure) children.get(iCtr);
            ButtonUserData bud = (ButtonUserData) rbf.getBrowsebtn().getModel().getUserData();
            Object[] userData = bud.getUserData();
            // Returns false at the first bar whose button data is missing or has no path at index
            // 1. With no bars at all it returns true.
            if ((userData == null) || (userData[1] == null)) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowSettings() {
        DesignerModel dm = (DesignerModel) this.getModel();
        IDOMModel model = dm.getDocument().getModel();

        // The panel is needed when at least one resolution has no CSS model loaded for this DOM
        // model.
        return !this.checkModelLoaded(model);

    }

    private boolean checkModelLoaded(IDOMModel model) {
        // Check if style sheets are loaded for current script model
        for (ScreenResolution sr : ScreenResolution.values()) {
            // Stops at the first resolution without a CSS model.
            ICSSModel cssModel = DStyleSheetManager.getInstance().getCSSModelforScreenResolution(model, sr);
            if (cssModel == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param cssFrame
     */
    public void initCSSFrame(CSSSelectionFrame cssFrame) {
        DesignerModel dm = (DesignerModel) this.getModel();
        IFile resFile = dm.getResFile();
        IEclipsePreferences prefs = dm.getPrefs();
        IPath relativePath = resFile.getProjectRelativePath();
        String relPathStr = relativePath.toString();
        IProject proj = resFile.getProject();
        // First validate the preferences (to make sure the path are valid)
        validatePrefs(prefs, proj, relPathStr);
        Figure fig = cssFrame.getResContentFigure();
        List children = fig.getChildren();
        int size = children.size();
        cssFrame.getStatusLabel().setText("");
        cssFrame.getStatusLabel().setForegroundColor(ColorConstants.green);
        // Each bar is filled from the key page path + "$" + resolution. A missing entry blanks the
        // path label, turns the resolution label red, disables Close and shows a red prompt. The
        // status text is cleared only before the loop, so a later complete bar does not reset that
        // prompt.
        for (int iCtr = 0; iCtr < size; iCtr++) {
            ResolutionBarFigure rbf = (ResolutionBarFigure) children.get(iCtr);
            ScreenResolution sr = rbf.getScreenResolution();
            String key = relPathStr + "$" + sr.toString();
            String cssPathStr = prefs.get(key, null);

            if (cssPathStr != null) {
                String cssRelPath = getRelativeResPath(resFile, cssPathStr);
                rbf.getCssFileLabel().setText(cssRelPath);
                rbf.getResLabel().setForegroundColor(ColorConstants.black);
            } else {
                rbf.getCssFileLabel().setText("");
                rbf.getResLabel().setForegroundColor(ColorConstants.red);
                cssFrame.getCloseBtn().setEnabled(false);
                cssFrame.getStatusLabel().setText("Please provide the missing details...");
                cssFrame.getStatusLabel().setForegroundColor(ColorConstants.red);
            }
            // Fresh type-3 data replaces any choice from an earlier browse. It holds the
            // resolution at index 0 and the stored path, possibly null, at index 1.
            ButtonUserData bud = new ButtonUserData(3);
            bud.setUserData(sr, cssPathStr);
            rbf.getBrowsebtn().getModel().setUserData(bud);
        }
        cssFrame.getApplyBtn().setEnabled(false);
    }

    /**
     * @param prefs
     * @param proj
     * @param relPathStr
     */
    private void validatePrefs(IEclipsePreferences prefs, IProject proj, String relPathStr) {
        boolean prefUpdated = false;
        // Removes each entry whose path no longer resolves to a member of the project. The node is
        // flushed only if something was removed.
        for (ScreenResolution sr : ScreenResolution.values()) {
            String key = relPathStr + "$" + sr.toString();
            String cssPathStr = prefs.get(key, null);
            if (cssPathStr != null) {
                IResource res = proj.findMember(cssPathStr);
                if (res == null) {
                    prefs.remove(key);
                    prefUpdated = true;
                }
            }
        }
        if (prefUpdated) {
            ((DesignerModel) this.getModel()).savePrefs();
        }

    }

    /**
     * Turns a project-relative path into one relative to the file's folder by prefixing "../" once
     * per folder above the file. For a/b/page.html (3 segments) and css/s.css the result is
     * ../../css/s.css; a file at the project root leaves the path unchanged.
     */
    private static String getRelativeResPath(IFile iFile, String resPath) {
        String appendStr = "../";
        IPath path = iFile.getProjectRelativePath();
        int segmentCount = path.segmentCount();
        for (int i = 0; i < (segmentCount - 1); i++) {
            resPath = appendStr + resPath;
        }
        return resPath;
    }

    /**
     * Unlike showSettingDialog, this does not enable Close first. Close keeps its current state
     * unless initCSSFrame disables it.
     */
    public void showCSSFrame() {
        DesignerFigure desFigure = (DesignerFigure) this.getContentPane();
        desFigure.add(desFigure.getCSSSelectionFrame());
        this.initCSSFrame(desFigure.getCSSSelectionFrame());
        desFigure.invalidate();
        desFigure.validate();

    }

}
