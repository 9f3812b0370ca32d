/*
 * Drives the samples view in the running workbench. showView opens the view and expands its whole
 * tree, and find walks one tree level at a time by item text to reach category, sample and file.
 * selectSample selects the HelloWorld sample. action then finds a toolbar action by its label and
 * asserts it is enabled before a test runs it. Import answers the wizard from a self-rescheduling
 * asyncExec, and preview waits for the simulator's log file named by WRT_SIM_LOG.
 */
package com.nokia.wrt.samples.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

class SamplesViewTest {

    /**
     * Id passed to showView; it must match the view's registered id.
     */
    private static final String VIEW_ID = "com.nokia.wrt.samples.SamplesView";

    @Test
    void viewShowsTheShippedSample() throws Exception {
        // The view's selection provider is expected to be its TreeViewer; every test relies on
        // this cast.
        TreeViewer viewer = (TreeViewer) showView().getSite().getSelectionProvider();
        // Child items are found because showView has already expanded the whole tree.
        TreeItem category = find(viewer.getTree().getItems(), "Series 40 Web Apps");
        TreeItem sample = find(category.getItems(), "HelloWorld");
        List<String> files = new ArrayList<String>();
        for (TreeItem file : sample.getItems()) {
            files.add(file.getText());
        }
        assertTrue(files.contains("config.xml"), files.toString());
        assertTrue(files.contains("index.html"), files.toString());
    }

    @Test
    void openingASampleFileReadsItThroughTheSamplesFileSystem() throws Exception {
        TreeViewer viewer = (TreeViewer) showView().getSite().getSelectionProvider();
        TreeItem file = find(find(find(viewer.getTree().getItems(), "Series 40 Web Apps")
                .getItems(), "HelloWorld").getItems(), "index.html");
        // Selecting the element rather than the item gives the same selection a user click would,
        // with reveal on.
        viewer.setSelection(new StructuredSelection(file.getData()), true);
        // what a double-click or Enter sends
        viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());

        // The active editor is read at once, with no event loop run, so the editor must open while
        // the DefaultSelection event is being handled.
        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActiveEditor();
        assertNotNull(editor);
        // The samples scheme shows the file was opened from the samples file system, not from a
        // workspace copy.
        URI uri = ((FileStoreEditorInput) editor.getEditorInput()).getURI();
        assertEquals("samples", uri.getScheme());
        String text = ((ITextEditor) editor).getDocumentProvider()
                .getDocument(editor.getEditorInput()).get();
        assertTrue(text.contains("<title>Hello World</title>"), text);
    }

    @Test
    void theSamplesRootGivesItsInfoWithoutAMonitor() throws Exception {
        // fetchInfo() with no monitor argument must still answer for the samples root.
        IFileInfo info = EFS.getStore(new URI("samples:/")).fetchInfo();
        assertTrue(info.exists() && info.isDirectory());
    }

    @Test
    void importSampleCreatesAnS40Project() throws Exception {
        IViewPart view = selectSample();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("HelloWorld");
        // The project must not exist yet, so a workspace left with HelloWorld from an earlier run
        // fails here.
        assertFalse(project.exists());
        Display display = Display.getCurrent();
        // The wizard opens modally inside run() below, and its event loop executes this queued
        // runnable. The runnable requeues itself until the active shell holds a Finish button.
        display.asyncExec(new Runnable() {
            public void run() {
                // The wizard dialog is open now: press Finish with the proposed name.
                Shell shell = display.getActiveShell();
                // The '&' mnemonic is part of the button text the search compares.
                Button finish = shell == null ? null : findButton(shell, "&Finish");
                if (finish == null) {
                    display.asyncExec(this);
                } else {
                    finish.notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        // The assertions below assume the wizard has been finished by the time run returns.
        action(view, "Import Sample as a Project...").run();

        assertTrue(project.isOpen());
        assertTrue(project.hasNature("com.nokia.wrt.s40.S40ProjectNature"));
        assertTrue(project.getFile("config.xml").exists());
        assertTrue(project.getFile("index.html").exists());
    }

    @Test
    void previewSampleLocallyShowsItInTheSimulator() throws Exception {
        IViewPart view = selectSample();
        // WRT_SIM_LOG must be set; a null value makes Paths.get throw.
        Path log = Paths.get(System.getenv("WRT_SIM_LOG"));
        // Removing the old log keeps a line from an earlier run from satisfying the wait.
        Files.deleteIfExists(log);
        action(view, "Preview Sample Locally...").run();

        // Pumps the event loop for up to 60000 ms, sleeping 50 ms when idle. Each pass rereads the
        // whole log and keeps the last matching line.
        long end = System.currentTimeMillis() + 60000;
        String shown = null;
        while (shown == null && System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(50);
            }
            if (Files.exists(log)) {
                for (String line : Files.readAllLines(log)) {
                    if (line.contains("showing 'Hello World'")) {
                        shown = line;
                    }
                }
            }
        }
        assertNotNull(shown, "the simulator stand-in showed no sample");
        // The shown line must name the packaged HelloWorld.wgt.
        assertTrue(shown.contains("HelloWorld.wgt"), shown);
    }

    private static IViewPart showView() throws Exception {
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(VIEW_ID);
        ((TreeViewer) view.getSite().getSelectionProvider()).expandAll();
        return view;
    }

    private static IViewPart selectSample() throws Exception {
        IViewPart view = showView();
        TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
        TreeItem sample = find(find(viewer.getTree().getItems(), "Series 40 Web Apps").getItems(),
                "HelloWorld");
        viewer.setSelection(new StructuredSelection(sample.getData()), true);
        return view;
    }

    /**
     * Searches only the view's toolbar items, matching the action text exactly; AssertionError if
     * none matches.
     */
    private static IAction action(IViewPart view, String text) {
        for (IContributionItem item : ((IViewSite) view.getSite()).getActionBars()
                .getToolBarManager().getItems()) {
            if (item instanceof ActionContributionItem
                    && text.equals(((ActionContributionItem) item).getAction().getText())) {
                IAction action = ((ActionContributionItem) item).getAction();
                // A disabled action here means the sample selection did not reach it.
                assertTrue(action.isEnabled(), text);
                return action;
            }
        }
        throw new AssertionError("no toolbar action " + text);
    }

    /**
     * Looks only at the given level and returns the first item with that exact text; a missing
     * item fails the test by name.
     */
    private static TreeItem find(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no tree item " + text);
    }

    /**
     * Depth-first search through nested composites; returns the first matching button, or null so
     * the caller can retry later.
     */
    private static Button findButton(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = findButton((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
