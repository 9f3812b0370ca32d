/*
 * Connects the viewer to the designer's document model: it finds the DOM model through the root
 * edit part's DesignerModel, and on disposal it releases the stylesheet content kept for that
 * model before the normal viewer disposal runs.
 */
package com.nokia.wt.designer.viewer;

import com.nokia.wt.designer.parts.DStyleSheetManager;
import com.nokia.wt.designer.parts.DesignerEditPart;
import com.nokia.wt.designer.parts.DesignerModel;

import org.eclipse.gef.EditPart;
import org.eclipse.jst.pagedesigner.viewer.HTMLGraphicalViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class S40HTMLGraphicalViewer extends HTMLGraphicalViewer {

    public S40HTMLGraphicalViewer(IEditorPart editor) {
        super(editor);
        
    }
    
    @Override
    public IDOMModel getModel(){
        EditPart ep = getContents();
        // Before any contents are set there is no root part, so callers get null rather than an
        // exception.
        if(ep != null){
            return ((DesignerModel)ep.getModel()).getDocument().getModel();
        } else {
            return null;
        }
    }
    
    @Override
    protected void handleDispose(DisposeEvent e) {
        DesignerEditPart dep = (DesignerEditPart) getContents();
        // With no root part there is no model whose stylesheet content needs releasing.
        if (dep != null) {
            DesignerModel designerModel = (DesignerModel) dep.getModel();
            //clean stylesheet
            IDOMModel domModel = designerModel.getDocument().getModel();
            DStyleSheetManager.getInstance().releaseContentforModel(domModel);
        }
        // The release runs first, while the root part is still read from the viewer.
        super.handleDispose(e);
    }
}
