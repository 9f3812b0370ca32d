/*
 * Accepts plain text dragged onto a GEF viewer and turns it into a TextDropRequest that asks for a
 * DIV tag at the drop point. Drag-over and operation changes force copy semantics. On drop, the
 * dropped string is stored on the request and the viewer gains focus before the inherited drop
 * handling runs. That handling calls handleDrop, which refreshes the request, finds the target
 * edit part and executes its command on the command stack.
 */
package com.nokia.wt.designer.dnd;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceData;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

public class TextDropTargetListener extends AbstractTransferDropTargetListener {

    public TextDropTargetListener(EditPartViewer viewer) {
        super(viewer, TextTransfer.getInstance());
    }

    @Override
    protected Request createTargetRequest() {
        return new TextDropRequest();
    }

    /**
     * Returns the same request object that createTargetRequest built, so the values set on it
     * reach the command lookup.
     */
    protected final Request getCreateRequest() {
        return getTargetRequest();
    }

    @Override
    protected void handleDragOperationChanged() {
        // Forces a copy whatever the modifier keys are, and sets it before super so the base
        // handling sees it.
        getCurrentEvent().detail = DND.DROP_COPY;
        super.handleDragOperationChanged();
    }

    @Override
    protected void handleDragOver() {
        getCurrentEvent().detail = DND.DROP_COPY;
        getCurrentEvent().feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
        super.handleDragOver();
    }

    /**
     * Builds a new HTML DIV creation adapter on each call and records the current drop location.
     */
    protected void updateTargetRequest() {
        if (getCreateRequest() instanceof TextDropRequest) {
            TextDropRequest request = (TextDropRequest) getCreateRequest();
            IDropSourceData tgAdapter = new TagToolCreationAdapter("HTML", "DIV", null, "DIV");
            request.setTagCreationProvider(tgAdapter);
            request.setLocation(getDropLocation());
        }
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (getCreateRequest() instanceof TextDropRequest) {
            Object content = event.data;
            String text = null;
            // Data that is not a String leaves the text null on the request.
            if (content instanceof String) {
                text = content.toString();
            }

            ((TextDropRequest) getCreateRequest()).setText(text);
            getViewer().getControl().setFocus();
            // The base drop goes on to handleDrop, which uses the text just stored.
            super.drop(event);
        }
    }

    @Override
    protected void handleDrop() {
        // The request is refreshed first, because the target edit part is chosen from the current
        // request.
        updateTargetRequest();
        updateTargetEditPart();
        if (getTargetEditPart() != null) {
            Command command = getCommand();
            if (command != null && command.canExecute()) {

                if (customizeAndCheckExecute(command)) {
                    getViewer().getEditDomain().getCommandStack().execute(command);
                } else
                    getCurrentEvent().detail = DND.DROP_NONE;
            }
        } else
            getCurrentEvent().detail = DND.DROP_NONE;
    }

    /**
     * Always returns true, so every command that can execute is run.
     */
    private boolean customizeAndCheckExecute(Command command) {
        return true;
    }
}
