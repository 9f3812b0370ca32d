// Stand-in for ResourceFilter of WTP (org.eclipse.wst.common.ui): a tree filter that shows containers
// and the files with one of the given extensions, minus the excluded resources.
package org.eclipse.wst.common.ui.internal.viewers;

import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ResourceFilter extends ViewerFilter {
    private final String[] extensions;
    private final Collection<?> excludes;

    public ResourceFilter(String[] extensions, Collection<?> excludes) {
        this.extensions = extensions;
        this.excludes = excludes;
    }

    @Override
    public boolean select(Viewer viewer, Object parent, Object element) {
        if (excludes != null && excludes.contains(element)) {
            return false;
        }
        if (element instanceof IContainer) {
            return true;
        }
        if (element instanceof IFile) {
            String ext = ((IFile) element).getFileExtension();
            for (int i = 0; extensions != null && i < extensions.length; i++) {
                if (extensions[i].equals(ext)) {
                    return true;
                }
            }
            return extensions == null;
        }
        return false;
    }
}
