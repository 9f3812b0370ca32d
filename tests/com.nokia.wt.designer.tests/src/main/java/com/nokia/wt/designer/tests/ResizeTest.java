/*
 * Resizes the box through GEF as a drag on its bottom-right handle would. It builds a resize
 * request with a 20x10 size delta and runs the command the box's edit part returns on the editor's
 * command stack. The new size must go into the #box rule of ft.css, so 200x50 grows to 220x60. No
 * inline style attribute may be added to the element.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;

class ResizeTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void resizeWritesWidthAndHeightIntoTheIdRule() throws Exception {
        IProject project = Pages.project("resize", true);
        DesignerEditor editor = Pages.open(project);
        GraphicalEditPart box = Pages.part(editor, "box");
        ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
        request.setEditParts(box);
        request.setResizeDirection(PositionConstants.SOUTH_EAST);
        request.setSizeDelta(new Dimension(20, 10));

        Command command = box.getCommand(request);
        Pages.viewer(editor).getEditDomain().getCommandStack().execute(command);

        String css = Pages.read(project.getFile("css/ft.css"));
        // startsWith requires the first rule of the sheet to carry the new values. The existing
        // #box rule must therefore be edited in place, since a second rule appended later would
        // leave the old values first.
        assertTrue(css.startsWith("#box { width: 220px; height: 60px; }"), css);
        assertTrue(!Pages.element(editor, "box").hasAttribute("style"));
    }
}
