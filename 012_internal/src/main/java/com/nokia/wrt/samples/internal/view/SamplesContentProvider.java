/*
 * Gives a tree viewer the structure of file stores. The input's child stores are the top-level
 * elements, each store's child stores are its children, and its parent store is its parent.
 * Elements that are not stores have no children and no parent. Listing errors are logged and read
 * as no children, so a branch shows empty instead of failing.
 */
package com.nokia.wrt.samples.internal.view;

import com.nokia.wrt.samples.internal.SamplesPlugin;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content over the samples file stores: root, categories, projects, folders and files.
 */
public class SamplesContentProvider implements ITreeContentProvider {

    private static final Object[] NONE = new Object[0];

    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IFileStore) {
            try {
                // The stores come back in the order childStores gives them; nothing is sorted
                // here.
                return ((IFileStore) parentElement).childStores(EFS.NONE, null);
            } catch (CoreException e) {
                SamplesPlugin.log(e);
            }
        }
        return NONE;
    }

    public Object getParent(Object element) {
        return element instanceof IFileStore ? ((IFileStore) element).getParent() : null;
    }

    /**
     * A directory gets an expand arrow only if listing it yields at least one entry, so an empty
     * folder shows as a leaf. This lists the folder again on each call.
     */
    public boolean hasChildren(Object element) {
        if (!(element instanceof IFileStore)) {
            return false;
        }
        IFileStore store = (IFileStore) element;
        try {
            // Files are never asked for children: their stores cannot list entries.
            return store.fetchInfo(EFS.NONE, new NullProgressMonitor()).isDirectory()
                    && getChildren(store).length > 0;
        } catch (CoreException e) {
            SamplesPlugin.log(e);
            return false;
        }
    }

    /**
     * The provider keeps no state between calls, so there is nothing to release and no input
     * change to track.
     */
    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
