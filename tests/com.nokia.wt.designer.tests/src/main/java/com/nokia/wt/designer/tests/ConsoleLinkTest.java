/*
 * Checks the designer's console messages after S40ChangeStyleCommand edits styles in a page opened
 * with Pages.open. A rule edit must print a location whose hyperlink opens the CSS file and
 * selects the changed declaration. An inline edit must name the element and the page file. Console
 * output arrives asynchronously, so both tests poll with Pages.spin for up to 50 rounds of 100 ms.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.console.ConsoleFactory;
import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.parts.S40ChangeStyleCommand;

class ConsoleLinkTest {

    @AfterEach
    void close() {
        // Closes every editor without saving, so the next test starts with no editor open.
        Pages.page().closeAllEditors(false);
    }

    @Test
    void consoleLineOfARuleEditLinksToTheDeclaration() throws Exception {
        IProject project = Pages.project("console", true);
        DesignerEditor editor = Pages.open(project);
        MessageConsole console = ConsoleFactory.getConsole();
        Map<String, String> styles = new HashMap<String, String>();
        styles.put("color", "blue");
        new S40ChangeStyleCommand(Pages.element(editor, "b"), styles).execute();

        String css = Pages.read(project.getFile("css/ft.css"));
        // The expected offset is taken from the CSS file as the command left it.
        int offset = css.indexOf("color: blue");
        IHyperlink link = null;
        // Keeps the last hyperlink whose text begins with the workspace path of ft.css, stopping
        // once one is found.
        for (int i = 0; i < 50 && link == null; i++) {
            Pages.spin(100);
            for (IHyperlink l : console.getHyperlinks()) {
                IRegion r = console.getRegion(l);
                if (console.getDocument().get(r.getOffset(), r.getLength()).startsWith("/console/css/ft.css:")) {
                    link = l;
                }
            }
        }
        // Three numbers follow the path; the first must be 4 and the second the declaration's
        // offset, while the third is not checked.
        Matcher m = Pattern.compile("Updated style \\[color: blue\\] in #b in => \\[/console/css/ft.css:(\\d+):(\\d+):(\\d+)\\]")
                .matcher(console.getDocument().get());
        assertTrue(m.find(), console.getDocument().get());
        assertEquals(4, Integer.parseInt(m.group(1)));
        assertEquals(offset, Integer.parseInt(m.group(2)));
        assertNotNull(link);

        // Activating the link must open ft.css and select exactly the "color: blue" text.
        link.linkActivated();
        Pages.spin(300);
        ITextEditor cssEditor = (ITextEditor) Pages.page().getActiveEditor();
        ITextSelection selection = (ITextSelection) cssEditor.getSelectionProvider().getSelection();
        assertEquals(offset, selection.getOffset());
        assertEquals("color: blue".length(), selection.getLength());
    }

    @Test
    void consoleLineOfAnInlineEditNamesTheElement() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("inlineConsole", true));
        Map<String, String> styles = new HashMap<String, String>();
        styles.put("font-weight", "normal");
        new S40ChangeStyleCommand(Pages.element(editor, "a"), styles).execute();

        String text = "";
        // Polls until the inline-edit message appears or 50 rounds pass.
        for (int i = 0; i < 50 && !text.contains("Updated inline style"); i++) {
            Pages.spin(100);
            text = ConsoleFactory.getConsole().getDocument().get();
        }
        // The inline message names the element by tag and points into index.html, with 4 as the
        // first number.
        assertTrue(text.contains("Updated inline style [font-weight: normal] for p in => [/inlineConsole/index.html:4:"), text);
    }
}
