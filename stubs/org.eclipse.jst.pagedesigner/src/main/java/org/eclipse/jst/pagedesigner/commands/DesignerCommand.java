// Stand-in for DesignerCommand of JSF Tools' Web Page Editor: a command on a page's DOM that selects its
// result in the page's viewer afterwards. Not undoable in this stand-in.
package org.eclipse.jst.pagedesigner.commands;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jst.pagedesigner.dom.DOMRange;
import org.eclipse.jst.pagedesigner.viewer.HTMLGraphicalViewer;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Node;

public abstract class DesignerCommand extends Command {
    private final IDOMDocument document;

    public DesignerCommand(String label, IDOMDocument document) {
        super(label);
        this.document = document;
    }

    public IDOMDocument getDocument() {
        return document;
    }

    public HTMLGraphicalViewer getViewer() {
        return HTMLGraphicalViewer.getViewer(document.getModel());
    }

    @Override
    public void execute() {
        if (prePreExecute()) {
            doExecute();
            postPostExecute();
        }
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    protected boolean prePreExecute() {
        return true;
    }

    protected abstract void doExecute();

    /** Selects getAfterCommandDesignerSelection() in the viewer. */
    protected void postPostExecute() {
        ISelection s = getAfterCommandDesignerSelection();
        if (s != null && getViewer() != null) {
            getViewer().setSelection(s);
        }
    }

    protected ISelection getAfterCommandDesignerSelection() {
        return null;
    }

    /** Formats an inserted node; the stand-in keeps the markup as it was inserted. */
    protected void formatNode(Node node) {
    }

    /** The edit parts of the nodes from the range's start to its end (siblings). */
    protected ISelection toDesignRange(DOMRange range) {
        List<EditPart> parts = new ArrayList<EditPart>();
        Node end = range.getEndPosition().getNextSiblingNode();
        for (Node n = range.getStartPosition().getNextSiblingNode(); n != null && n != end; n = n.getNextSibling()) {
            Object part = getViewer() == null ? null : getViewer().getEditPartRegistry().get(n);
            if (part instanceof EditPart) {
                parts.add((EditPart) part);
            }
        }
        return new StructuredSelection(parts);
    }
}
