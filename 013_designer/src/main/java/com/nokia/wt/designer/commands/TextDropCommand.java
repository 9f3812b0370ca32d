/*
 * Inserts a piece of HTML text into a designer document as real DOM nodes. doExecute first parses
 * the text into resultNodes through createNodesFromText and createNodes, then inserts each node at
 * the stored position. getAfterCommandDesignerSelection later reads the same resultNodes to select
 * what was inserted, so it relies on doExecute having run. Text that fails to parse is wrapped by
 * DOMUtil.createTextWrapNode and inserted the same way.
 */
package com.nokia.wt.designer.commands;

import com.nokia.wt.designer.utils.DOMUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jst.pagedesigner.commands.DesignerCommand;
import org.eclipse.jst.pagedesigner.dom.DOMPositionHelper;
import org.eclipse.jst.pagedesigner.dom.DOMRange;
import org.eclipse.jst.pagedesigner.dom.DOMRefPosition;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TextDropCommand extends DesignerCommand {
	private final IDOMPosition _position;

	/**
	 * Filled by createNodes, which clears it first; stays empty when the text is null or blank, so
	 * nothing is inserted and no selection is made.
	 */
	List<Node> resultNodes = new ArrayList<Node>();

	private String _text;

	/**
	 * Insert text
	 * 
	 * @param label
	 * @param modelToAddTo
	 *            the model whose document receives the nodes
	 * @param position
	 *            the position to insert at
	 * @param text
	 *            the html content to insert
	 */
	public TextDropCommand(String label, IDOMModel modelToAddTo,
			IDOMPosition position, String text) {
		super(label, modelToAddTo.getDocument());
		_position = position;
		_text = text;
	}

	public IDOMPosition getPosition() {
		return _position;
	}

	protected void doExecute() {
		createNodesFromText();

		// Walks the nodes from last to first, and the insertion point is recomputed from _position
		// for every node rather than reused.
		for (int i = resultNodes.size() - 1; i >= 0; i--) {
			Node node = resultNodes.get(i);
			IDOMPosition position = DOMPositionHelper.splitText(_position);
			position = DOMPositionHelper.toDOMRefPosition(position);
			addTagToContainer(position, node);
			formatNode(node);
		}
	}

	private void addTagToContainer(IDOMPosition position, Node tagElement) {
		if (position == null || position.getContainerNode() == null) {
			return;
		}

		// A position with no next sibling is at the end of its container, so the node is appended;
		// otherwise it goes before that sibling. A null position or container skips the node
		// without error.
		if (position.getNextSiblingNode() == null) {
			position.getContainerNode().appendChild(tagElement);
		}
		else {
		position.getContainerNode().insertBefore(tagElement,
				position.getNextSiblingNode());

		}
	}

	/**
	 * Text will be created as multiple dom nodes
	 * 
	 */
	private void createNodesFromText() {
		if (_text == null || _text.trim().length() == 0) {
			return;
		}
		Node doc = null;
		InputSource is = new InputSource(new StringReader(_text));
		try {
			doc = DOMUtil.getDocument(is);
		} catch (Exception e) {
			// means the input may not be html
			doc = DOMUtil.createTextWrapNode(_text);
		}
		if (doc == null) {
			return;
		}
		createNodes(doc, getDocument());

	}

	/**
	 * Each top-level child of the parsed source is deep-cloned into destDoc, because a DOM node
	 * owned by another document cannot be inserted directly.
	 */
	private void createNodes(Node src, Document destDoc) {
		resultNodes.clear();

		for (Node node = src.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			Node n = DOMUtil.cloneNodeDeepIgnoreError(destDoc, node);
			resultNodes.add(n);
		}

	}

	protected void postPostExecute() {
		if (getViewer() != null) {
			super.postPostExecute();
		}
	}

	/**
	 * Without a viewer the superclass pre-step is skipped and true is returned, so the command
	 * still executes.
	 */
	protected boolean prePreExecute() {
		if (getViewer() != null) {
			return super.prePreExecute();
		}
		else {
			return true;
		}
	}

	/**
	 * Selects the span from the first to the last inserted node; returns null when nothing was
	 * inserted.
	 */
	protected ISelection getAfterCommandDesignerSelection() {

		if (resultNodes.size() == 0) {
			return null;
		}
		Node firstNode = resultNodes.get(0);
		DOMRefPosition drp1 = new DOMRefPosition(firstNode, false);
		Node lastNode = resultNodes.get(resultNodes.size() - 1);
		DOMRefPosition drp2 = new DOMRefPosition(lastNode, true);
		return toDesignRange(new DOMRange(drp1, drp2));
	}

}
