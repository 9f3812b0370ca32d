/*
 * Tracks the first element of the tree viewer's selection. When that element is a file store that
 * is not a directory, the action keeps it and enables itself. Running the action opens the kept
 * store in a text editor on the active page of the workbench's active window. The action starts
 * disabled and does nothing until selectionChanged has kept a file.
 */
package com.nokia.wrt.samples.internal.actions;

import com.nokia.wrt.samples.internal.Messages;
import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.internal.view.SamplesView;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Opens the selected sample file in the default text editor; enabled only for a file.
 */
public class OpenAction extends SelectionProviderAction implements IAction {

    private IFileStore selected = null;

    public OpenAction(TreeViewer viewer) {
        super(viewer, Messages.OpenAction_Text);
        setDescription(Messages.OpenAction_Description);
        setToolTipText(Messages.OpenAction_Description);
        setEnabled(false);
    }

    @Override
    public void selectionChanged(IStructuredSelection selection) {
        // Reset first, so that a later selection of a folder, of another element type or of
        // nothing clears the earlier file and disables the action.
        selected = null;
        if (!selection.isEmpty() && selection.getFirstElement() instanceof IFileStore) {
            IFileStore store = (IFileStore) selection.getFirstElement();
            if (!store.fetchInfo().isDirectory()) {
                selected = store;
            }
        }
        setEnabled(selected != null);
    }

    @Override
    public void run() {
        if (selected != null) {
            try {
                SamplesView.openTextEditorOnFileStore(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage(), selected);
            } catch (PartInitException e) {
                // A failure to open the editor is only logged. The action stays enabled for the
                // same file.
                SamplesPlugin.log(e);
            }
        }
    }
}
