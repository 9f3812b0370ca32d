/*
 * Adds or removes a script tag with a given src in an HTML file on disk, by editing the WST
 * structured DOM model behind an Eclipse text file buffer. Each file-level entry point connects
 * the buffer, obtains a read model, edits the DOM, saves only when something changed, and finally
 * releases the model and disconnects the buffer. Insertion appends the script to the first head
 * element, or builds a head holding a marker comment plus the script as the first child of the
 * single html element. Removal deletes the first matching script, or the whole head when only that
 * script and the marker remain. Whitespace text nodes are copied or dropped next to the edited
 * nodes so the file's indentation is kept.
 */
package com.nokia.wrt.s40.packager;

import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40Messages;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class for injecting/removing MWL script tag to/from the HTML file.
 */
@SuppressWarnings("restriction")
public class HTMLTagInjectionUtil {

	/**
	 * Returns OK without injecting anything when no DOM model can be obtained. ERROR is returned
	 * only when saving throws.
	 */
	public static IStatus injectScriptTagtoHTML(IPath sourceIndexHtmlFilePath, String scriptSrc) {
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		final IDOMModel model = getDOMModelforHTML(manager,
				sourceIndexHtmlFilePath);
		// A null model means getDOMModelforHTML has already undone its own connection, so there is
		// nothing to release here.
		if (model == null) {
			return Status.OK_STATUS;
		}
		final IDOMDocument xmlDocument = model.getDocument();
		if (xmlDocument == null) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return Status.OK_STATUS;
		}
		insertScriptTaginDocument(xmlDocument, scriptSrc);

		// The finally block releases the model and disconnects the buffer on success as well as
		// after a logged exception, before either return takes effect.
		try {
			if (model.isDirty()) {
				model.save();
			}
			return Status.OK_STATUS;
		} catch (UnsupportedEncodingException e) {
			Activator.log(e);
		} catch (IOException e) {
			Activator.log(e);
		} catch (CoreException e) {
			Activator.log(e);
		} finally {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
		}
		return new Status(IStatus.ERROR, "com.nokia.wrt.s40", S40Messages.ErrorInMWLInjection);
	}

	/**
	 * Only the first head found is used. Without a head, a new one is added only when exactly one
	 * html element exists; otherwise the document is left unchanged.
	 */
	public static void insertScriptTaginDocument(IDOMDocument xmlDocument, String scriptSrc) {
		NodeList nodeList;
		Node currentNode, headNode;
		// Find and modify the <head> portion
		nodeList = xmlDocument.getElementsByTagName("HEAD");
		if (nodeList != null && nodeList.getLength() > 0) {
			headNode = nodeList.item(0);
			insertScriptNode(headNode, xmlDocument, scriptSrc);
		} else {
			// If no head tag present, add it.
			nodeList = xmlDocument.getElementsByTagName("HTML");
			if ((nodeList != null) && (nodeList.getLength() == 1)) {
				currentNode = nodeList.item(0);
				insertHeadNode(currentNode, xmlDocument, scriptSrc);
			}
		}
	}

	/**
	 * On success the caller owns both the buffer connection and the read model and must release
	 * and disconnect them. Every null return after a successful connect has already disconnected,
	 * and a failed connect leaves nothing to undo.
	 */
	public static IDOMModel getDOMModelforHTML(ITextFileBufferManager manager,
			IPath sourceIndexHtmlFilePath) {
		try {
			manager.connect(sourceIndexHtmlFilePath,
					LocationKind.LOCATION, null);
		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}
		ITextFileBuffer iTextFileBuffer = manager
				.getTextFileBuffer(sourceIndexHtmlFilePath,
						LocationKind.LOCATION);
		IDocument document = iTextFileBuffer.getDocument();
		IModelManager modelManager = StructuredModelManager.getModelManager();
		IStructuredModel model = null;
		if (document instanceof IStructuredDocument) {
			model = modelManager
					.getModelForRead((IStructuredDocument) document);
		}
		if (model == null) {
			//Should not return here without disconnecting buffer
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return null;
		}
		if (!(model instanceof IDOMModel)) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return null;
		}
		return (IDOMModel) model;
	}

	public static void disconnectFromFile(ITextFileBufferManager manager,
			IPath sourceIndexHtmlFilePath) {
		try {
			manager.disconnect(sourceIndexHtmlFilePath,
					LocationKind.LOCATION, null);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}
	private static void insertHeadNode(Node htmlNode, IDOMDocument xmlDocument, String scriptSrc) {

		Node headNode = getHeadNode(xmlDocument, scriptSrc);
		insertNode(headNode, htmlNode, xmlDocument, true);
	}

	private static void insertScriptNode(Node headNode, IDOMDocument xmlDocument, String scriptSrc) {

		Node scriptNode = getScriptNode(xmlDocument, scriptSrc);
		insertNode(scriptNode, headNode, xmlDocument, false);
	}

	public static void insertNode(Node child, Node parent,IDOMDocument xmlDocument,
			boolean isFirst) {

		// Insert at the top only when requested and the parent has children.
		if (isFirst && parent.hasChildNodes()) {
			// Example: for children [ws, X], a copy of ws is inserted before ws, and then the
			// child before ws, giving [copy, child, ws, X]. The new node thus gets the same
			// leading indentation.
			NodeList childNodes = parent.getChildNodes();
			Node firstNode = childNodes.item(0);
				if(isWhitespaceTextNode(firstNode)) {
					//Insert '\n' text node with the formatting of adjacent node.
					addFormatTextNode(firstNode, xmlDocument,isFirst);
				}
			parent.insertBefore(child, firstNode);
		} else {
			// Example: for a head [ws1, meta, ws2, link, ws3], lastChild is ws3, prev steps back
			// to ws2, a copy of ws2 is inserted before ws3 and the child goes before ws3. This
			// gives [..., link, ws2copy, child, ws3], so the closing whitespace stays last.
			Node lastChild = parent.getLastChild();
			
			//See if we have a whitespace based formatting style used by developer
			if(isWhitespaceTextNode(lastChild)) {
					Node firstChild = parent.getFirstChild();
					boolean childAdded = false;
					//Don't include format at index 0
					if(firstChild != lastChild) {
						Node prev = lastChild.getPreviousSibling();
						//Skip if the previous sibling is the first child
						if(firstChild != prev ) {
							prev = prev.getPreviousSibling();
							//Now add format before last child and then add the child before last child
							if(isWhitespaceTextNode(prev)) {
								addFormatTextNode(prev, lastChild ,xmlDocument);
								//Now insert child before last child node
								parent.insertBefore(child, lastChild);
								childAdded = true;
							}
						}
					}
					// Reached when the element before the closing whitespace has no whitespace in
					// front of it, or the parent is too short. Appending a copy of lastChild after
					// the child keeps a trailing whitespace node for the next insertion.
					if(childAdded == false) {
						//No usable formatting found, just add at the end
						parent.appendChild(child);
						//Now add the new formatting node which will be used in the next insert operation
						addFormatTextNode(lastChild, xmlDocument, false);
					}
			} else {
				parent.appendChild(child);
			}
		}
		
	}

	/**
	 * Copies the text of srcTextNode into a new text node placed directly before lastChild in
	 * srcTextNode's parent.
	 */
	private static void addFormatTextNode(Node srcTextNode, Node lastChild,
			IDOMDocument xmlDocument) {
		Node parent= srcTextNode.getParentNode();
		Text textNode = xmlDocument.createTextNode(srcTextNode.getNodeValue());
		parent.insertBefore(textNode, lastChild);		
	}

	/**
	 * The parent always has children here because srcTextNode is one of them. So isFirst alone
	 * decides between inserting before srcTextNode and appending at the end.
	 */
	private static void addFormatTextNode(Node srcTextNode,IDOMDocument xmlDocument,
			boolean isFirst) {
		Node parent= srcTextNode.getParentNode();
		Text textNode = xmlDocument.createTextNode(srcTextNode.getNodeValue());
		if (isFirst && parent.hasChildNodes()) {
			parent.insertBefore(textNode, srcTextNode);
		}
		else {
			parent.appendChild(textNode);
		}		
		
	}

	/**
	 * Builds the head as the marker comment followed by the script. removeScriptTagtoHTML
	 * recognizes exactly this pair and then drops the whole head.
	 */
	private static Node getHeadNode(IDOMDocument xmlDocument, String scriptSrc) {
		Element head = xmlDocument
				.createElement("head");
		Comment comment = xmlDocument.createComment(S40Messages.MwlScriptComment);
		Element scriptElement = getScriptNode(xmlDocument, scriptSrc);
		head.appendChild(comment);
		head.appendChild(scriptElement);
		return head;
	}

	private static Element getScriptNode(IDOMDocument xmlDocument, String scriptSrc) {
		Element scriptElement = xmlDocument
				.createElement("script");
		scriptElement.setAttribute("type",
				"text/javascript");
		scriptElement.setAttribute("src", scriptSrc);
		return scriptElement;
	}

	/**
	 * Returns silently on every failure path, releasing the model and disconnecting the buffer
	 * first whenever they were obtained. The file is saved only if a node was actually removed.
	 */
	public static void removeScriptTagtoHTML(
			Path sourceIndexHtmlFilePath, String scriptSrc) {
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		try {
			manager.connect(sourceIndexHtmlFilePath,
					LocationKind.LOCATION, null);
		} catch (CoreException e) {
			Activator.log(e);
			return;
		}
		ITextFileBuffer iTextFileBuffer = manager
				.getTextFileBuffer(sourceIndexHtmlFilePath,
						LocationKind.LOCATION);
		IDocument document = iTextFileBuffer.getDocument();
		IModelManager modelManager = StructuredModelManager.getModelManager();
		IStructuredModel model = null;
		if (document instanceof IStructuredDocument) {
			model = modelManager
					.getModelForRead((IStructuredDocument) document);
		}
		if (model == null) {
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return;
		}
		if (!(model instanceof IDOMModel)) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return;
		}
		IDOMModel domModel = (IDOMModel) model;
		final IDOMDocument xmlDocument = domModel.getDocument();
		if (xmlDocument == null) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return;
		}
		NodeList nodeList;
		Node headNode;
		// Remove the mwl script tag from <head> portion
		nodeList = xmlDocument.getElementsByTagName("HEAD");
		if (nodeList == null || nodeList.getLength() == 0) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return;
		}
		headNode = nodeList.item(0);

		if (!headNode.hasChildNodes()) {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
			return;
		}
		NodeList childNodes = headNode.getChildNodes();
		Node node;
		Node scriptNode = null;
		List<Node> nodes = new ArrayList<Node>(0);
		// Whitespace text is skipped. nodes holds every other child of the head; scriptNode is the
		// first matching script.
		for (int i = 0; i < childNodes.getLength(); i++) {
			node = childNodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE) {
				if (isWhitespaceTextNode(node)) {
					continue;
				}
			}
			nodes.add(node);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) node;
				String name = childElement.getNodeName();
				if ("script".equalsIgnoreCase(name)) {
					String src = childElement.getAttribute("src");
					// Both the tag name and the src are compared case-insensitively, and only the
					// first match is kept.
					if (scriptNode == null && scriptSrc.equalsIgnoreCase(src)) {
						scriptNode = childElement;
					}
				}
			}
		}
		boolean updated = false;
		if (scriptNode != null) {
			int length = nodes.size();
			// With exactly two collected nodes, the whole head is removed only if they are the
			// script and the marker comment. Otherwise only the script is removed.
			if (length == 2) {
				Node child1 = nodes.get(0);
				Node child2 = nodes.get(1);
				// Example: a head containing only the marker comment and the script, apart from
				// whitespace, is removed entirely. A head with a title and the script loses only
				// the script.
				if ((child1 == scriptNode && isScriptCommentNode(child2))
						|| (child2 == scriptNode && isScriptCommentNode(child1))) {
					removeNode(headNode);
					updated = true;
				} else {
					removeNode(scriptNode);
					updated = true;
				}
			} else {
				removeNode(scriptNode);
				updated = true;
			}
		}
		try {
			if (updated) {
				model.save();
			}
		} catch (UnsupportedEncodingException e) {
			Activator.log(e);
		} catch (IOException e) {
			Activator.log(e);
		} catch (CoreException e) {
			Activator.log(e);
		} finally {
			model.releaseFromRead();
			disconnectFromFile(manager, sourceIndexHtmlFilePath);
		}
	}
	/**
	 * Also removes one whitespace text node directly before the removed node, undoing the
	 * indentation that insertNode added in front of it.
	 */
	private static void removeNode(Node node) {
		Node parent = node.getParentNode();
		if (parent != null) {
			Node previousSibling = node.getPreviousSibling();
			if (previousSibling != null
					&& isWhitespaceTextNode(previousSibling)) {
				parent.removeChild(previousSibling);
			}
			parent.removeChild(node);
		}
	}
	/**
	 * Matches only a comment whose text equals the marker exactly, with no trimming.
	 */
	private static boolean isScriptCommentNode(Node node) {// Check for mwl
															// comment.
		if (node.getNodeType() == Node.COMMENT_NODE
				&& node.getNodeValue().equals(S40Messages.MwlScriptComment))
			return true;
		return false;
	}

	private static boolean isWhitespaceTextNode(Node node) {
		return (node != null
				&& node.getNodeType() == Node.TEXT_NODE && node.getNodeValue()
				.trim().length() == 0);
	}
	/**
	 * Example: version "2.1" gives "mwl-2.1.js".
	 */
	public static String getVerFormattedMwlFile(String mwlVersion) {
		return new StringBuilder("mwl-").append(mwlVersion).append(".js").toString();
	}

	/**
	 * Both start files must lie under destinationPath; their paths are made relative to it by
	 * cutting off its length plus one separator. Example: destinationPath /d, startFile1
	 * /d/a/index.html, startFile2 /d/b/c/main.html and scriptSrc mwl.js give path1 "a" and path2
	 * "b/c", and the result is "../../a/mwl.js". That is, scriptSrc is taken as relative to
	 * startFile1's folder and re-expressed from startFile2's folder.
	 */
	public static String getStartFileRelScriptTag(String scriptSrc,
			File startFile1, File startFile2, String destinationPath) {

		if(startFile1.getParent().equals(startFile2.getParent())) {
			return scriptSrc;
		} else {
			String startFilePath1 = startFile1.getAbsolutePath().substring(destinationPath.length()+1);
			IPath path1 = new Path(startFilePath1).removeLastSegments(1);
			String startFilePath2 = startFile2.getAbsolutePath().substring(destinationPath.length()+1);
			IPath path2 = new Path(startFilePath2).removeLastSegments(1);
			String src = "";
			
			//Step up one level for each folder of the second start file
			for(int i=0; i<path2.segmentCount(); i++) {
				src += "../";
			}
			String includePath = path1.toString();
			// With startFile1 in the destination root, path1 is empty and no folder is added, so
			// the example above would give "../../mwl.js".
			if( includePath.trim().length() > 0) {
				src += path1.toString() + "/";
			}
			src += scriptSrc;
			return src;
		}
	}
	/**
	 * Acts only on the first element with tagName and does not save; the caller must save the
	 * model. An existing value has content appended with no separator, so class="a" with content "
	 * b" becomes "a b". A missing attribute is created holding content.
	 */
	public static void injectAttrValuetoHTML(IDOMDocument xmlDocument, String tagName,
			String attr, String content) {

		NodeList nodeList = xmlDocument.getElementsByTagName(tagName);
		if (nodeList != null && nodeList.getLength() > 0) {
			Element element = (Element) nodeList.item(0);
			NamedNodeMap attrMap = element.getAttributes();
			Node attrNode = attrMap.getNamedItem(attr);
			if (attrNode != null) {
				String value = attrNode.getNodeValue();
				value = value + content;
				attrNode.setNodeValue(value);
			} else {
				Attr attribute = xmlDocument.createAttribute(attr);
				attribute.setNodeValue(content);
				element.setAttributeNode(attribute);
			}
		}
	}

}
