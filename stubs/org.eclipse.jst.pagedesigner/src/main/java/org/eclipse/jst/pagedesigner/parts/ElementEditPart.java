// Stand-in for ElementEditPart of JSF Tools' Web Page Editor: the edit part of an element, drawn as a
// CSS figure with the element's computed style.
package org.eclipse.jst.pagedesigner.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.elementedit.ElementEditFactoryRegistry;
import org.eclipse.jst.pagedesigner.elementedit.IElementEdit;
import org.eclipse.jst.pagedesigner.figurehandler.FigureFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementEditPart extends SubNodeEditPart {
    public ITagConverter getTagConvert() {
        return null;
    }

    public IElementEdit getElementEdit() {
        return ElementEditFactoryRegistry.getInstance().createElementEdit((Element) getModel());
    }

    public boolean isWidget() {
        return false;
    }

    public boolean canHaveDirectTextChild() {
        return true;
    }

    public boolean isResizable() {
        return true;
    }

    protected IFigure createFigure() {
        return new CSSFigure();
    }

    @Override
    protected List getModelChildren() {
        List<Node> list = new ArrayList<Node>();
        for (Node n = ((Node) getModel()).getFirstChild(); n != null; n = n.getNextSibling()) {
            list.add(n);
        }
        return list;
    }

    /** The figure takes the computed style of the figure node (or of the element). */
    @Override
    protected void refreshVisuals() {
        Node n = getNodeForFigure();
        FigureFactory.updateDeepFigure(n instanceof Element ? (Element) n : (Element) getModel(), null, (CSSFigure) getFigure());
    }
}
