// Stand-in for HTMLGraphicalViewer of JSF Tools' Web Page Editor: the GEF viewer of a page; it keeps a
// list of the open viewers so commands find the viewer of their document.
package org.eclipse.jst.pagedesigner.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class HTMLGraphicalViewer extends ScrollingGraphicalViewer {
    private static final List<HTMLGraphicalViewer> OPEN = new ArrayList<HTMLGraphicalViewer>();
    private final IEditorPart editor;

    public HTMLGraphicalViewer(IEditorPart editor) {
        this.editor = editor;
        OPEN.add(this);
    }

    public IEditorPart getEditorPart() {
        return editor;
    }

    /** The model of the document shown. */
    public IDOMModel getModel() {
        EditPart contents = getContents();
        return contents != null && contents.getModel() instanceof IDOMNode ? ((IDOMNode) contents.getModel()).getModel() : null;
    }

    /** The open viewer that shows this model, or null. */
    public static HTMLGraphicalViewer getViewer(IDOMModel model) {
        for (HTMLGraphicalViewer v : OPEN) {
            if (model != null && v.getModel() == model) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void handleDispose(DisposeEvent e) {
        OPEN.remove(this);
        super.handleDispose(e);
    }
}
