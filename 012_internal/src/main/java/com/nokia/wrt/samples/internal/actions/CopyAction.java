/*
 * Copies the selected sample file to the system clipboard as a file transfer. Each selection
 * change caches a single non-directory store and enables the action only when there is one. run
 * resolves that store to a local file and puts its absolute path on a fresh clipboard, which it
 * disposes right after.
 */
package com.nokia.wrt.samples.internal.actions;

import com.nokia.wrt.samples.internal.SamplesPlugin;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;

public class CopyAction extends SelectionProviderAction implements IAction {

    private IFileStore selected = null;

    public CopyAction(ISelectionProvider provider) {
        super(provider, "Copy");
        // Binding to the workbench copy command lets the standard copy key binding trigger this
        // action.
        setActionDefinitionId(ActionFactory.COPY.getId());
    }

    @Override
    public void selectionChanged(IStructuredSelection selection) {
        selected = getSelectedStore(selection);
        setEnabled(selected != null);
    }

    /**
     * Returns null for an empty selection, a non-store element or a directory, which disables the
     * action; elements after the first are ignored.
     */
    private IFileStore getSelectedStore(IStructuredSelection selection) {
        if (!selection.isEmpty()) {
            Object obj = selection.getFirstElement();
            if (obj instanceof IFileStore) {
                if (!((IFileStore) obj).fetchInfo().isDirectory()) {
                    return (IFileStore) obj;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        if (selected != null) {
            try {
                // For bundle-backed stores this yields a file on disk; a CoreException is logged
                // and the clipboard is left untouched.
                File localFile = selected.toLocalFile(EFS.NONE,
                        new NullProgressMonitor());
                Clipboard clipboard = new Clipboard(Display.getCurrent());
                // The single String[] of paths is paired with the single FileTransfer type at the
                // same index.
                clipboard.setContents(new String[][] { { localFile
                        .getAbsolutePath() } },
                        new Transfer[] { FileTransfer.getInstance() });
                clipboard.dispose();
            } catch (CoreException e) {
                SamplesPlugin.log(e);
            }
        }
    }
}
