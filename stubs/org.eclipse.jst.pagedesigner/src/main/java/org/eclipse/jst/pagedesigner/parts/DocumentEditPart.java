// Stand-in for DocumentEditPart of JSF Tools' Web Page Editor: the document, drawn as a flow page
// holding its root element. Told when the style sheets change, it restyles every figure.
package org.eclipse.jst.pagedesigner.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.css2.layout.FlowPage;
import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentEditPart extends NodeEditPart implements ICSSStyleListener {
    protected IFigure createFigure() {
        return new FlowPage();
    }

    @Override
    protected List getModelChildren() {
        List<Node> list = new ArrayList<Node>();
        for (Node n = ((Node) getModel()).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add(n);
            }
        }
        return list;
    }

    public void styleUpdate(ICSSModel srcModel) {
        refreshStyles();
    }
}
