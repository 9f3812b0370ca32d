/*
 * Edit part for the whole page document that draws it with an S40FlowPage figure and sets its edit
 * policies. The node and graphical node roles get no policy, while local drops, item creation,
 * text drops and drag moves each get their own policy.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.css2.layout.S40FlowPage;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jst.pagedesigner.dnd.internal.LocalDropEditPolicy;
import org.eclipse.jst.pagedesigner.editpolicies.DragMoveEditPolicy;
import org.eclipse.jst.pagedesigner.itemcreation.ItemCreationEditPolicy;
import org.eclipse.jst.pagedesigner.parts.DocumentEditPart;

public class S40DocumentEditPart extends DocumentEditPart {
	protected IFigure createFigure() {
	    return new S40FlowPage();
	}
	protected void createEditPolicies() {
		
        // Null is installed under both node roles, so no policy serves those roles for the
        // document.
        this.installEditPolicy(EditPolicy.NODE_ROLE, null);
        this.installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
        this.installEditPolicy("Local Drop", new LocalDropEditPolicy()); //$NON-NLS-1$

        
        this.installEditPolicy("Item Creation", //$NON-NLS-1$
                new ItemCreationEditPolicy());        
                
        this.installEditPolicy("Text Drop", //$NON-NLS-1$
                    new S40TextDropEditPolicy());        
        
        this.installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new DragMoveEditPolicy());
    }
}
