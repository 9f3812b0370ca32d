/*
 * Collapses every node of the tree viewer given at construction. Its label, tooltip and
 * description all read "Collapse All", and it shows the workbench's shared collapse-all icon.
 */
package com.nokia.wrt.samples.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;

public class CollapseAllAction extends Action implements IAction {

    private final TreeViewer viewer;

    public CollapseAllAction(TreeViewer viewer) {
        this.viewer = viewer;
        setText("Collapse All");
        setToolTipText("Collapse All");
        setDescription("Collapse All");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor("IMG_ELCL_COLLAPSEALL"));
    }

    @Override
    public void run() {
        viewer.collapseAll();
    }
}
