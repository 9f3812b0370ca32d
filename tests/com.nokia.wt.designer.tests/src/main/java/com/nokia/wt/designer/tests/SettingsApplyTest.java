/*
 * Opens a project with no stored sheet settings, where the designer's frame 3 is the settings
 * frame. Each resolution row is filled in as a file choice through Browse would fill it, and Apply
 * is then pressed. Apply must write one sheet path per resolution into the project preferences,
 * using the keys Pages.project writes. It must also remove the settings frame and leave a CSS
 * model for TT. The box must still get ft.css's 200px width.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.parts.ButtonUserData;
import com.nokia.wt.designer.parts.CSSSelectionFrame;
import com.nokia.wt.designer.parts.DStyleSheetManager;
import com.nokia.wt.designer.parts.ResolutionBarFigure;
import com.nokia.wt.designer.parts.ScreenResolution;

class SettingsApplyTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void applyStoresTheStyleSheetOfEachResolution() throws Exception {
        IProject project = Pages.project("settings", false);
        DesignerEditor editor = Pages.open(project);
        CSSSelectionFrame frame = (CSSSelectionFrame) Pages.frames(editor).get(3);
        for (Object row : frame.getResContentFigure().getChildren()) {
            // what Browse... does once a file is chosen
            ButtonUserData data = (ButtonUserData) ((ResolutionBarFigure) row).getBrowsebtn().getModel().getUserData();
            // Index 1 of a row's Browse values holds the chosen path, relative to the project. TT
            // rows get tt.css and every other row gets ft.css. The array is then set back on the
            // button's data.
            Object[] values = data.getUserData();
            values[1] = ((ResolutionBarFigure) row).getScreenResolution() == ScreenResolution.TT ? "css/tt.css" : "css/ft.css";
            data.setUserData(values);
        }
        // The values were put straight into the button data instead of going through Browse, so
        // Apply is enabled by hand before it is clicked.
        frame.getApplyBtn().setEnabled(true);
        frame.getApplyBtn().doClick();
        Pages.flush(editor);

        IEclipsePreferences prefs = new ProjectScope(project).getNode("com.nokia.wt.designer");
        // sync reloads the node from the persistent store, so the gets below read what Apply
        // saved.
        prefs.sync();
        assertEquals("css/ft.css", prefs.get("index.html$240x400", null));
        assertEquals("css/tt.css", prefs.get("index.html$240x320", null));
        assertEquals("css/ft.css", prefs.get("index.html$320x240", null));
        // The same frame object must no longer be among the designer's children.
        assertFalse(Pages.frames(editor).contains(frame));
        assertNotNull(DStyleSheetManager.getInstance().getCSSModelforScreenResolution(Pages.model(editor), ScreenResolution.TT));
        assertEquals(200, Pages.part(editor, "box").getFigure().getBounds().width);
    }
}
