// Stand-in for DragMoveEditPolicy of JSF Tools' Web Page Editor: marks its part as dragged while a move
// shows feedback. Moving nodes by drag is not offered by this stand-in (no command).
package org.eclipse.jst.pagedesigner.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.jst.pagedesigner.parts.NodeEditPart;

public class DragMoveEditPolicy extends GraphicalEditPolicy {
    @Override
    public void showSourceFeedback(Request request) {
        if (RequestConstants.REQ_MOVE.equals(request.getType()) && getHost() instanceof NodeEditPart) {
            ((NodeEditPart) getHost()).setDragActive(true);
        }
    }

    @Override
    public void eraseSourceFeedback(Request request) {
        if (getHost() instanceof NodeEditPart) {
            ((NodeEditPart) getHost()).setDragActive(false);
        }
    }
}
