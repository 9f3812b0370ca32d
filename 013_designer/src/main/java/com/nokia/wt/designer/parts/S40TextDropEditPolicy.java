/*
 * Lets the host edit part take text drops. getTargetEditPart claims only REQ_TEXT_DROP requests,
 * and getCommand turns a TextDropRequest into a TextDropCommand at a DOM position chosen from the
 * host's model node. That position is the end of an element that may hold text directly, otherwise
 * just after the node; for the document node the body is used, else the root element.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Messages;
import com.nokia.wt.designer.commands.TextDropCommand;
import com.nokia.wt.designer.dnd.TextDropRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.jst.jsf.core.internal.tld.CMUtil;
import org.eclipse.jst.pagedesigner.dom.DOMPosition;
import org.eclipse.jst.pagedesigner.dom.DOMRefPosition;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.jst.pagedesigner.viewer.HTMLGraphicalViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves text drops on its part: the text goes at the end of an element (after an element that holds
 * no text, such as img), after a text node, or at the end of the body for the document.
 */
public class S40TextDropEditPolicy extends GraphicalEditPolicy {

    public EditPart getTargetEditPart(Request request) {
        return TextDropRequest.REQ_TEXT_DROP.equals(request.getType()) ? getHost() : null;
    }

    public Command getCommand(Request request) {
        // Only an HTMLGraphicalViewer gives the page model the command edits; for other viewers no
        // command is returned, so the drop is not allowed.
        if (!(request instanceof TextDropRequest) || !(getHost().getViewer() instanceof HTMLGraphicalViewer)) {
            return null;
        }
        IDOMPosition position = getDropPosition((Node) getHost().getModel());
        if (position == null) {
            return null;
        }
        return new TextDropCommand(Messages.DropCommand, ((HTMLGraphicalViewer) getHost().getViewer()).getModel(), position,
                ((TextDropRequest) request).getText());
    }

    private IDOMPosition getDropPosition(Node node) {
        if (node instanceof Document) {
            NodeList bodies = ((Document) node).getElementsByTagName("body"); //$NON-NLS-1$
            // A page without a body falls back to the document element, which is null for an empty
            // document.
            node = bodies.getLength() > 0 ? bodies.item(0) : ((Document) node).getDocumentElement();
        }
        if (node instanceof Element && CMUtil.canHaveDirectTextChild((Element) node)) {
            return new DOMPosition(node, node.getChildNodes().getLength());
        }
        // A null node, or one without a parent such as a document, has no place after it, so null
        // refuses the drop.
        return node == null || node.getParentNode() == null ? null : new DOMRefPosition(node, true);
    }
}
