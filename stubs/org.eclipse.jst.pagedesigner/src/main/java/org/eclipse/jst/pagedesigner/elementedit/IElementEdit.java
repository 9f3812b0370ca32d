// Stand-in for IElementEdit of JSF Tools' Web Page Editor: tag-specific editing support of an element.
package org.eclipse.jst.pagedesigner.elementedit;

import org.eclipse.jst.pagedesigner.parts.ElementEditPart;
import org.w3c.dom.Element;

public interface IElementEdit {
    /** True when it handled the model change itself. */
    boolean handleModelChange(Element element, ElementEditPart part, boolean recursive);

    boolean isResizable(Element element);

    void createEditPolicies(ElementEditPart part);
}
