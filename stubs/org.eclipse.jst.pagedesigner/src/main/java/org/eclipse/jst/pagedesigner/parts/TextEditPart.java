// Stand-in for TextEditPart of JSF Tools' Web Page Editor: the edit part of a text node.
package org.eclipse.jst.pagedesigner.parts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSTextFigure;
import org.w3c.dom.CharacterData;

public class TextEditPart extends NodeEditPart {
    protected IFigure createFigure() {
        return new CSSTextFigure();
    }

    @Override
    protected void refreshVisuals() {
        ((CSSTextFigure) getFigure()).setText(((CharacterData) getModel()).getData());
    }
}
