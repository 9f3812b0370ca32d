package com.nokia.wt.designer.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.jst.pagedesigner.dnd.internal.LocalDropEditPolicy;
import org.eclipse.jst.pagedesigner.editpolicies.DragMoveEditPolicy;
import org.eclipse.jst.pagedesigner.editpolicies.LinkEditPolicy;
import org.eclipse.jst.pagedesigner.itemcreation.ItemCreationEditPolicy;
import org.eclipse.jst.pagedesigner.parts.TextEditPart;

/**
 * Edit part for text and CDATA nodes. It installs the same drop, item-creation, text-drop and drag
 * policies as element parts, plus a link policy, and clears both node roles with null.
 */
public class S40TextEditPart extends TextEditPart implements EditPart 
{
	protected void createEditPolicies()
	{
		installEditPolicy(EditPolicy.NODE_ROLE, null);
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);

		installEditPolicy("Local Drop", new LocalDropEditPolicy());
		installEditPolicy("Item Creation",
				new ItemCreationEditPolicy());
		installEditPolicy("Text Drop", new S40TextDropEditPolicy());
		// this will allow drag and drop on a diagram using a
		// GraphicalViewer
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE,
				new DragMoveEditPolicy());
		installEditPolicy("link editpolicy", new LinkEditPolicy());
	}
}
