// Stand-in for NonVisualComponentEditPart of JSF Tools' Web Page Editor: a converted non-visual element,
// drawn as its icon and tag name.
package org.eclipse.jst.pagedesigner.parts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSWidgetLayout;
import org.eclipse.jst.pagedesigner.css2.widget.HiddenProvider;
import org.w3c.dom.Node;

public class NonVisualComponentEditPart extends NodeEditPart {
    protected IFigure createFigure() {
        ITagConverter c = getModel() instanceof ITagConverter ? (ITagConverter) getModel() : null;
        HiddenProvider provider = new HiddenProvider(c == null ? null : c.getVisualImage(), null);
        provider.setLabel(c != null ? c.getHostElement().getNodeName() : getModel() instanceof Node ? ((Node) getModel()).getNodeName() : ""); //$NON-NLS-1$
        CSSFigure f = new CSSFigure(provider.getCSSStyle());
        f.setFixedLayoutManager(new CSSWidgetLayout(f, provider));
        return f;
    }

    @Override
    public Node getNodeForFigure() {
        return null;
    }
}
