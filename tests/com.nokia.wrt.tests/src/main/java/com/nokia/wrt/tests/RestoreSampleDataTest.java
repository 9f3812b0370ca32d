/*
 * Runs RestoreSampleDataActionDelegate on projects of the test type, calling selectionChanged and
 * then run directly. With an empty data folder, data/items.json is expected to appear. When that
 * file already exists, a timer polls every 200 ms for an open MessageDialog. It records the
 * dialog's title and label texts through collect and presses Yes, so the restore goes ahead.
 */
package com.nokia.wrt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.sampledata.RestoreSampleDataActionDelegate;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class RestoreSampleDataTest {

    @Test
    void emptyDataFolderIsFilledWithTheTypesSampleData() throws Exception {
        IProject project = TestProjects.create("samples", TestProjects.WRT, TestProjects.TEST_TYPE);
        // The data folder starts empty; the config.xml handle selected below need not exist for
        // the action to find its project.
        project.getFolder("data").create(true, true, null);

        RestoreSampleDataActionDelegate action = new RestoreSampleDataActionDelegate();
        action.selectionChanged(null, new StructuredSelection(project.getFile("config.xml")));
        action.run(null);

        assertTrue(project.getFile("data/items.json").exists());
    }

    @Test
    void dataFolderWithFilesIsRestoredAfterTheUserAgrees() throws Exception {
        IProject project = TestProjects.create("samplesAsked", TestProjects.WRT, TestProjects.TEST_TYPE);
        project.getFolder("data").create(true, true, null);
        TestProjects.write(project, "data/items.json", "{}");
        List<String> shown = new ArrayList<String>();
        Display display = Display.getCurrent();
        // The timer fires inside the dialog's modal event loop and re-arms itself until a dialog
        // shell shows up.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // JFace windows store themselves as their shell's data, which is how a
                    // MessageDialog is recognised.
                    if (shell.getData() instanceof MessageDialog) {
                        shown.add(shell.getText());
                        List<Button> yes = new ArrayList<Button>();
                        collect(shell, shown, yes);
                        // Fails inside the timer if the dialog has no Yes button.
                        yes.get(0).notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        });

        RestoreSampleDataActionDelegate action = new RestoreSampleDataActionDelegate();
        action.selectionChanged(null, new StructuredSelection(project));
        action.run(null);

        assertFalse(shown.isEmpty(), "no question");
        // Catches dialog texts whose externalised message was not found.
        assertFalse(shown.toString().contains("NLS missing message"), shown.toString());
        assertEquals("Restore Sample Data", shown.get(0));
        // Restoring must have replaced the "{}" contents written above.
        assertFalse(Files.readString(project.getFile("data/items.json").getLocation().toFile().toPath()).equals("{}"));
    }

    /** The texts of the dialog's labels and its Yes button. */
    private static void collect(Control control, List<String> texts, List<Button> yes) {
        // Labels are collected at any depth; a Button other than Yes is skipped, and only
        // Composites are descended into.
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        } else if (control instanceof Button && ((Button) control).getText().equals(IDialogConstants.YES_LABEL)) {
            yes.add((Button) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, texts, yes);
            }
        }
    }
}
