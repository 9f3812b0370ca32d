// Stand-in for EditProxyAdapter of JSF Tools' Web Page Editor: put on a result element, it leads back to
// the edit part, whose figure is that element's figure.
package org.eclipse.jst.pagedesigner.parts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jst.pagedesigner.figurehandler.IFigureHandler;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class EditProxyAdapter implements INodeAdapter, IFigureHandler {
    private final ElementEditPart part;

    public EditProxyAdapter(ElementEditPart part) {
        this.part = part;
    }

    public ElementEditPart getElementEditPart() {
        return part;
    }

    public IFigure getFigure() {
        return part.getFigure();
    }

    public boolean isAdapterForType(Object type) {
        return type == EditProxyAdapter.class || type == IFigureHandler.class;
    }

    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
    }
}
