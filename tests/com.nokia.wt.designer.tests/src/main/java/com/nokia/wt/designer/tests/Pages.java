/*
 * Builds a fresh workspace project holding a page, two style sheets and a red PNG, and can store
 * which sheet the designer uses for each screen size. The remaining helpers work on an editor
 * opened on that page. open and flush pump the UI event loop so edits and layout settle before the
 * asserts. element searches the editor's DOM model by id, and part maps that same element instance
 * to its edit part through the viewer's registry. spin and page reach the current display and the
 * active workbench page, so the helpers run on the UI thread.
 */
package com.nokia.wt.designer.tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.nokia.wt.designer.editor.DesignerEditor;
import com.nokia.wt.designer.viewer.S40HTMLGraphicalViewer;

/** A test project with a page and its style sheets, opened in the designer. */
final class Pages {
    /**
     * The ids are what the tests look up. box is the one id matched by a rule in both sheets. a
     * carries an inline weight, and b gets its weight from the #b rule. c's class matches no rule.
     * The three spans set medium, large and larger font sizes. tile2 has a repeat value that is
     * not a CSS keyword.
     */
    static final String HTML = "<html><head><title>t</title><link rel=\"stylesheet\" href=\"css/ft.css\"/></head>\n<body>\n"
            + "<div id=\"box\" class=\"panel\">Box</div>\n<p id=\"a\" style=\"font-weight: bold\">A</p>\n<p id=\"b\">B</p>\n"
            + "<p id=\"c\" class=\"nomatch\">C</p>\n<p><span id=\"medium\" style=\"font-size: medium\">m</span>"
            + "<span id=\"large\" style=\"font-size: large\">l</span><span id=\"larger\" style=\"font-size: larger\">g</span></p>\n"
            + "<div id=\"tile\"></div>\n<div id=\"tile2\" style=\"background-repeat: sideways\"></div>\n</body></html>\n";
    /**
     * The #b rule spans several tab-indented lines, which StyleTabTest matches character for
     * character. The image url is relative to the css folder, so it resolves to img/red.png.
     */
    static final String FT_CSS = "#box { width: 200px; height: 50px; }\n#b {\n\tfont-weight: bold;\n\tcolor: green;\n}\n"
            + ".panel { color: red; }\n#tile { width: 30px; height: 20px; background-image: url('../img/red.png'); background-repeat: repeat-x; }\n";
    /**
     * A box size that differs from ft.css's 200x50 lets a test tell which sheet is applied.
     */
    static final String TT_CSS = "#box { width: 100px; height: 40px; }\n";

    private Pages() {
    }

    /** A new project with index.html, css/ft.css, css/tt.css and img/red.png (10x10); with settings: FT and NT use ft.css, TT tt.css. */
    static IProject project(String name, boolean withSettings) throws Exception {
        // Deleting any project of the same name means each test starts from these files alone. The
        // project must be created and opened before folders and files can be made in it.
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (p.exists()) {
            p.delete(true, null);
        }
        p.create(null);
        p.open(null);
        p.getFolder("css").create(true, true, null);
        IFolder img = p.getFolder("img");
        img.create(true, true, null);
        write(p.getFile("index.html"), HTML.getBytes(StandardCharsets.UTF_8));
        write(p.getFile("css/ft.css"), FT_CSS.getBytes(StandardCharsets.UTF_8));
        write(p.getFile("css/tt.css"), TT_CSS.getBytes(StandardCharsets.UTF_8));
        // A one-entry palette at depth 8 leaves every pixel at index 0, so the whole image is red.
        ImageData red = new ImageData(10, 10, 8, new PaletteData(new RGB[] { new RGB(255, 0, 0) }));
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { red };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        loader.save(png, SWT.IMAGE_PNG);
        write(img.getFile("red.png"), png.toByteArray());
        if (withSettings) {
            // Each key is the page name, "$", and the screen width x height, mapped to a sheet
            // path relative to the project. flush persists the keys before the editor opens.
            IEclipsePreferences prefs = new ProjectScope(p).getNode("com.nokia.wt.designer");
            prefs.put("index.html$240x400", "css/ft.css");
            prefs.put("index.html$240x320", "css/tt.css");
            prefs.put("index.html$320x240", "css/ft.css");
            prefs.flush();
        }
        return p;
    }

    private static void write(IFile file, byte[] content) throws Exception {
        file.create(new ByteArrayInputStream(content), true, null);
    }

    /**
     * Opens with the designer's editor id instead of the default editor for .html. The flush lays
     * the figures out before the caller asserts.
     */
    static DesignerEditor open(IProject p) throws Exception {
        DesignerEditor editor = (DesignerEditor) IDE.openEditor(page(), p.getFile("index.html"), DesignerEditor.ID);
        flush(editor);
        return editor;
    }

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    static GraphicalViewer viewer(DesignerEditor editor) {
        return editor.getAdapter(GraphicalViewer.class);
    }

    /**
     * The cast holds only while the editor's viewer is an S40HTMLGraphicalViewer.
     */
    static IDOMModel model(DesignerEditor editor) {
        return ((S40HTMLGraphicalViewer) viewer(editor)).getModel();
    }

    /** Runs pending UI work and lays the figures out. */
    static void flush(DesignerEditor editor) {
        // 200 ms is a fixed time budget, not a wait for a condition. Work queued after it ends
        // waits for the next flush.
        spin(200);
        viewer(editor).flush();
    }

    static IDOMElement element(DesignerEditor editor, String id) {
        return (IDOMElement) find(model(editor).getDocument(), id);
    }

    /**
     * Depth-first, in document order, starting at the node passed in. It returns the first element
     * whose id attribute equals id, or null when none does, in which case part looks up null.
     */
    private static Node find(Node node, String id) {
        if (node instanceof Element && id.equals(((Element) node).getAttribute("id"))) {
            return node;
        }
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            Node found = find(n, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The registry is keyed by model objects, so the lookup needs the very element instance held
     * by the editor's model. It yields null when that element has no part.
     */
    static GraphicalEditPart part(DesignerEditor editor, String id) {
        return (GraphicalEditPart) viewer(editor).getEditPartRegistry().get(element(editor, id));
    }

    /** The designer's frames: background, toolbar, content (and the settings frame when shown). */
    static java.util.List<?> frames(DesignerEditor editor) {
        // The contents part's figure is the designer itself, so its children are the frames in
        // paint order. Index 3 exists only while the settings frame is shown.
        IFigure designer = ((GraphicalEditPart) viewer(editor).getContents()).getFigure();
        return designer.getChildren();
    }

    static String read(IFile file) throws Exception {
        // Reads the file's stored bytes, forcing the read even when the workspace is out of sync.
        // It decodes them with the file's charset, so the text is what the designer wrote.
        return new String(file.getContents(true).readAllBytes(), file.getCharset());
    }

    /**
     * readAndDispatch returns false when no event is waiting, and the loop then sleeps 10 ms
     * instead of busy-waiting until the deadline. An interrupt ends the wait early.
     */
    static void spin(long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
