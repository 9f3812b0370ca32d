// Stand-in for FigureFactory of JSF Tools' Web Page Editor: gives a figure the computed style of its
// element again, after resetting it and its children's styles.
package org.eclipse.jst.pagedesigner.figurehandler;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;

public final class FigureFactory {
    private FigureFactory() {
    }

    public static void updateDeepFigure(Element newElement, Element oldElement, CSSFigure figure) {
        Object style = newElement instanceof INodeNotifier ? ((INodeNotifier) newElement).getAdapterFor(ICSSStyle.class) : null;
        reset(figure);
        if (style instanceof ICSSStyle) {
            figure.setCSSStyle((ICSSStyle) style);
        }
    }

    private static void reset(IFigure figure) {
        if (figure instanceof CSSFigure && ((CSSFigure) figure).getCSSStyle() != null) {
            ((CSSFigure) figure).getCSSStyle().reset();
        }
        for (Object child : figure.getChildren()) {
            reset((IFigure) child);
        }
        figure.revalidate();
    }
}
