// Stand-in for NodeEditPart of JSF Tools' Web Page Editor: the edit part of a DOM node. It listens to its
// node and refreshes when the node changes.
package org.eclipse.jst.pagedesigner.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public abstract class NodeEditPart extends AbstractGraphicalEditPart implements INodeAdapter {
    private IDOMDocument destDocument;
    private boolean dragActive;

    public void setDestDocumentForDesign(IDOMDocument document) {
        destDocument = document;
    }

    public IDOMDocument getDestDocumentForDesign() {
        return destDocument;
    }

    public IDOMNode getIDOMNode() {
        return (IDOMNode) getModel();
    }

    /** The node whose figure this part shows. */
    public Node getNodeForFigure() {
        return getModel() instanceof Node ? (Node) getModel() : null;
    }

    /** Whether this part is being dragged (set by the drag policy while it shows feedback). */
    public boolean isDragActive() {
        return dragActive;
    }

    public void setDragActive(boolean active) {
        dragActive = active;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (getModel() instanceof INodeNotifier) {
            ((INodeNotifier) getModel()).addAdapter(this);
        }
    }

    @Override
    public void removeNotify() {
        if (getModel() instanceof INodeNotifier) {
            ((INodeNotifier) getModel()).removeAdapter(this);
        }
        super.removeNotify();
    }

    protected void createEditPolicies() {
    }

    public void refreshModelChange(boolean recursive) {
        refresh(recursive);
    }

    public void refresh(boolean recursive) {
        refresh();
    }

    /** Computes the styles of this part's and its children's figures again (the style sheets changed). */
    void refreshStyles() {
        refreshVisuals();
        for (Object child : getChildren()) {
            if (child instanceof NodeEditPart) {
                ((NodeEditPart) child).refreshStyles();
            }
        }
        getFigure().revalidate();
        getFigure().repaint();
    }

    public boolean isAdapterForType(Object type) {
        return type == EditPart.class;
    }

    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        if (isActive()) {
            refreshModelChange(false);
        }
    }
}
