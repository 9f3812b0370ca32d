/*
 * Changes element styles through the Styles tab of the Properties view, and also by running
 * S40ChangeStyleCommand directly, then checks where each change lands. An element with an inline
 * declaration keeps the change inline. An element whose id rule declares the property has that
 * rule edited in ft.css. An element with no matching declaration gets a new style attribute. The
 * command tests cover removing a declaration with a null value, and a change spread over two class
 * rules. setWeight drives the tab, and weightCombo finds its weight combo.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.ui.internal.utils.StyleCombo;
import org.eclipse.jst.pagedesigner.ui.dialogs.DialogsMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.parts.S40ChangeStyleCommand;

class StyleTabTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    @Test
    void styleTabChangeLandsInlineThenInTheRuleThenInTheAttribute() throws Exception {
        IProject project = Pages.project("styleTab", true);
        DesignerEditor editor = Pages.open(project);
        // VIEW_VISIBLE shows the Properties view without activating it, so the editor stays the
        // active part.
        PropertySheet sheet = (PropertySheet) Pages.page().showView(IPageLayout.ID_PROP_SHEET, null,
                org.eclipse.ui.IWorkbenchPage.VIEW_VISIBLE);

        setWeight(editor, sheet, "a", "normal");
        setWeight(editor, sheet, "b", "normal");
        setWeight(editor, sheet, "c", "bold");

        // a's inline bold is rewritten to normal in its own attribute.
        assertEquals("font-weight: normal", Pages.element(editor, "a").getAttribute("style"));
        assertFalse(Pages.element(editor, "b").hasAttribute("style"));
        // b gets its weight from the #b rule, so only the value changes there. The rule's tabs,
        // line breaks and color declaration stay as written.
        assertTrue(Pages.read(project.getFile("css/ft.css")).contains("#b {\n\tfont-weight: normal;\n\tcolor: green;\n}"));
        // c's class matches no rule, so a new attribute is written, with a trailing "; ".
        assertEquals("font-weight: bold; ", Pages.element(editor, "c").getAttribute("style"));
    }

    @Test
    void styleTabChangeMarksTheEditorDirty() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("styleDirty", true));
        PropertySheet sheet = (PropertySheet) Pages.page().showView(IPageLayout.ID_PROP_SHEET, null,
                org.eclipse.ui.IWorkbenchPage.VIEW_VISIBLE);
        List<Integer> fired = new ArrayList<Integer>();
        // Records every property id the editor fires. The change must both set isDirty and fire
        // PROP_DIRTY, which the workbench listens for to update its dirty marker.
        editor.addPropertyListener((source, id) -> fired.add(id));

        setWeight(editor, sheet, "a", "normal");

        assertTrue(editor.isDirty());
        assertTrue(fired.contains(IEditorPart.PROP_DIRTY));
    }

    @Test
    void aNullValueRemovesTheDeclarationFromTheRule() throws Exception {
        IProject project = Pages.project("styleRemove", true);
        DesignerEditor editor = Pages.open(project);
        Map<String, String> styles = new HashMap<String, String>();
        // A null value asks for the declaration to be removed. background-image is declared in the
        // #tile rule of ft.css, so that rule loses it and keeps background-repeat, and no inline
        // style appears.
        styles.put("background-image", null);

        new S40ChangeStyleCommand(Pages.element(editor, "tile"), styles).execute();

        String css = Pages.read(project.getFile("css/ft.css"));
        assertFalse(css.contains("background-image"), css);
        assertTrue(css.contains("background-repeat: repeat-x"), css);
        assertFalse(Pages.element(editor, "tile").hasAttribute("style"));
    }

    @Test
    void eachClassRuleTakesOnlyTheChangesItDeclares() throws Exception {
        IProject project = Pages.project("styleClasses", true);
        // c's classes become x and y, and ft.css gains .x declaring color and .y declaring
        // font-weight.
        project.getFile("index.html").setContents(new ByteArrayInputStream(Pages.HTML.replace("class=\"nomatch\"", "class=\"x y\"")
                .getBytes(StandardCharsets.UTF_8)), true, false, null);
        project.getFile("css/ft.css").setContents(new ByteArrayInputStream((Pages.FT_CSS + ".x { color: red; }\n.y { font-weight: bold; }\n")
                .getBytes(StandardCharsets.UTF_8)), true, false, null);
        DesignerEditor editor = Pages.open(project);
        Map<String, String> styles = new HashMap<String, String>();
        styles.put("color", "blue");
        styles.put("font-weight", "normal");

        new S40ChangeStyleCommand(Pages.element(editor, "c"), styles).execute();

        String css = Pages.read(project.getFile("css/ft.css"));
        // Each class rule changes only the property it already declares. Neither rule gains the
        // other's declaration, and nothing goes inline.
        assertTrue(css.contains(".x { color: blue; }\n.y { font-weight: normal; }"), css);
        assertFalse(Pages.element(editor, "c").hasAttribute("style"));
    }

    private static void setWeight(DesignerEditor editor, PropertySheet sheet, String id, String weight) {
        // The selected edit part is what the Properties view shows, so it must be selected before
        // the tab is read. The short waits let the sheet catch up between steps.
        Pages.viewer(editor).select(Pages.part(editor, id));
        Pages.spin(300);
        TabbedPropertySheetPage page = (TabbedPropertySheetPage) sheet.getCurrentPage();
        page.setSelectedTab("wt.designer.tabbed.properties.styles");
        Pages.spin(200);
        // A fresh one-element flag starts each search with the label not yet seen.
        StyleCombo combo = weightCombo(page.getControl(), new boolean[1]);
        combo.select(combo.indexOf(weight));
        // The Selection event is fired by hand so the tab's listeners react as they would to a
        // user's choice.
        combo.notifyListeners(SWT.Selection, new Event());
        Pages.spin(100);
    }

    /** The combo after the label "Weight:" of the Font section. */
    private static StyleCombo weightCombo(Control control, boolean[] afterLabel) {
        // The search is depth-first in child order. afterLabel is shared across the recursion, so
        // the first StyleCombo visited after the label matches, even in another composite, and
        // null comes back if none follows. The label text is taken from DialogsMessages, so the
        // match follows the message bundle's language.
        if (control instanceof Label && DialogsMessages.getString("TextPreferencePage.Weight").equals(((Label) control).getText())) {
            afterLabel[0] = true;
        } else if (afterLabel[0] && control instanceof StyleCombo) {
            return (StyleCombo) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                StyleCombo found = weightCombo(child, afterLabel);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
