package com.nokia.wt.designer.properties;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;

/**
 * Finds the element a designer selection stands for.
 */
public final class DesignerPropertyTool {

    private DesignerPropertyTool() {
    }

    /**
     * @return the element itself, or the element an edit part shows, else null
     */
    public static Element getElementNode(Object object) {
        if (object instanceof EditPart) {
            object = ((EditPart) object).getModel();
        }
        return object instanceof Element ? (Element) object : null;
    }

    /**
     * @return the element of a selection of one item, else null
     */
    public static Element getElement(IWorkbenchPart part, ISelection selection) {
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            return getElementNode(((IStructuredSelection) selection).getFirstElement());
        }
        return null;
    }
}
