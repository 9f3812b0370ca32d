/*
 * Clicks the toolbar button that switches to the TT resolution, then checks four effects. The
 * content frame becomes 240x320 at the same origin. The style sheet manager reports TT as the
 * model's current resolution. tt.css is the sheet for that resolution. The box shrinks from
 * ft.css's 200px width to tt.css's 100px.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.parts.ButtonUserData;
import com.nokia.wt.designer.parts.DStyleSheetManager;
import com.nokia.wt.designer.parts.ScreenResolution;

class ResolutionTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void resolutionButtonSwitchesFrameAndStyleSheet() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("resolution", true));
        // Frame 1 is the toolbar frame, and its first child holds the buttons. Every child is cast
        // to a draw2d Button whose model carries ButtonUserData.
        IFigure toolbar = (IFigure) ((IFigure) Pages.frames(editor).get(1)).getChildren().get(0);
        for (Object o : toolbar.getChildren()) {
            ButtonUserData data = (ButtonUserData) ((Button) o).getModel().getUserData();
            // Buttons of type 1 hold their resolution as the first user value. Each button that
            // matches TT is clicked.
            if (data.getBtnType() == 1 && data.getUserData()[0] == ScreenResolution.TT) {
                ((Button) o).doClick();
            }
        }
        Pages.flush(editor);

        assertEquals(new Rectangle(48, 123, 240, 320), ((IFigure) Pages.frames(editor).get(2)).getBounds());
        DStyleSheetManager manager = DStyleSheetManager.getInstance();
        assertEquals(ScreenResolution.TT, manager.getCurrentScreenResolutionforModel(Pages.model(editor)));
        // The base location is a workspace path: the project name, then the sheet path stored in
        // the project's settings.
        assertEquals("/resolution/css/tt.css",
                manager.getCSSModelforScreenResolution(Pages.model(editor), ScreenResolution.TT).getBaseLocation());
        assertEquals(100, Pages.part(editor, "box").getFigure().getBounds().width);
    }
}
