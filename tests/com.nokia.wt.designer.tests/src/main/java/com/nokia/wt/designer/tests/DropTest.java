/*
 * Simulates dropping HTML text onto the box without a real drag. It builds an SWT drop event by
 * reflection and aims it at the screen position of the box's centre. It then passes the event to a
 * TextDropTargetListener, calling dragEnter and then drop. After a flush, it checks that both
 * dropped paragraphs became children of the box in their original order, and that the new element
 * got an edit part whose model is that element.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.nokia.wt.designer.dnd.TextDropTargetListener;
import com.nokia.wt.designer.editor.DesignerEditor;

class DropTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void droppedMarkupIsInsertedIntoTheElementUnderTheMouse() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("drop", true));
        IFigure box = Pages.part(editor, "box").getFigure();
        // The centre starts in the figure's own coordinates. translateToAbsolute makes it relative
        // to the viewer's control, and toDisplay turns it into screen coordinates, which is what
        // drop events carry.
        Point p = box.getBounds().getCenter();
        box.translateToAbsolute(p);
        org.eclipse.swt.graphics.Point onScreen = Pages.viewer(editor).getControl().toDisplay(p.x, p.y);

        // DropTargetEvent is built from a DNDEvent, whose no-argument constructor is reached by
        // reflection and made accessible before use.
        Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTargetEvent.class.getClassLoader())
                .getDeclaredConstructor();
        c.setAccessible(true);
        Event dnd = (Event) c.newInstance();
        // the drop target the designer made on its canvas
        dnd.widget = (Widget) Pages.viewer(editor).getControl().getData(DND.DROP_TARGET_KEY);
        // c.getDeclaringClass() is the DNDEvent class, so this selects the DropTargetEvent
        // constructor that takes one.
        DropTargetEvent event = DropTargetEvent.class.getConstructor(c.getDeclaringClass()).newInstance(dnd);
        event.x = onScreen.x;
        event.y = onScreen.y;
        event.detail = DND.DROP_COPY;
        event.operations = DND.DROP_COPY;
        event.currentDataType = TextTransfer.getInstance().getSupportedTypes()[0];
        event.dataTypes = TextTransfer.getInstance().getSupportedTypes();
        // Two paragraphs are dropped so the checks below can confirm that both are inserted and
        // that the second follows the first.
        event.data = "<p id=\"dropped\">Hi</p><p>Two</p>";
        TextDropTargetListener listener = new TextDropTargetListener(Pages.viewer(editor));
        // The calls follow the order of a real drag: enter first, then drop.
        listener.dragEnter(event);
        listener.drop(event);
        Pages.flush(editor);

        Element dropped = Pages.element(editor, "dropped");
        assertEquals(Pages.element(editor, "box"), dropped.getParentNode());
        Node next = dropped.getNextSibling();
        assertEquals("Two", next.getTextContent());
        assertEquals(dropped, Pages.part(editor, "dropped").getModel());
    }
}
