// Stand-in for ElementResizableEditPolicy of JSF Tools' Web Page Editor: resize handles on a selected
// element; a resize asks getResizeCommand for the new CSS width and height (the box minus padding and
// borders). Elements that are not resizable get no command.
package org.eclipse.jst.pagedesigner.editpolicies;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jst.pagedesigner.parts.ElementEditPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class ElementResizableEditPolicy extends ResizableEditPolicy {
    @Override
    public Command getCommand(Request request) {
        if (RequestConstants.REQ_RESIZE.equals(request.getType()) && getHost().getModel() instanceof IDOMElement) {
            if (getHost() instanceof ElementEditPart && !((ElementEditPart) getHost()).isResizable()) {
                return null;
            }
            Dimension size = getHostFigure().getBounds().getSize().expand(((ChangeBoundsRequest) request).getSizeDelta());
            Insets in = getHostFigure().getInsets();
            return getResizeCommand((IDOMElement) getHost().getModel(), size.width - in.getWidth(), size.height - in.getHeight());
        }
        return super.getCommand(request);
    }

    /** The command that gives the element this CSS width and height; none here. */
    protected Command getResizeCommand(IDOMElement element, int width, int height) {
        return null;
    }
}
