/*
 * Opens the test page in the designer and checks its layout. The third frame is the content frame,
 * at 48,123 with size 240x400. The box takes its 200x50 size from the #box rule in ft.css, and the
 * box's figure is nested somewhere below that frame.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.parts.InternalContentFrame;

class DesignViewTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void openingAPageDrawsItInTheContentFrameOfThePhone() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("designView", true));

        IFigure frame = (IFigure) Pages.frames(editor).get(2);
        assertTrue(frame instanceof InternalContentFrame);
        assertEquals(new Rectangle(48, 123, 240, 400), frame.getBounds());
        IFigure box = Pages.part(editor, "box").getFigure();
        assertEquals(200, box.getBounds().width);
        assertEquals(50, box.getBounds().height);
        IFigure f = box;
        // Walks up the parent chain from the box. f ends equal to frame only if the box lies under
        // it, and ends as null otherwise, which fails the assert.
        while (f != null && f != frame) {
            f = f.getParent();
        }
        assertEquals(frame, f);
    }
}
