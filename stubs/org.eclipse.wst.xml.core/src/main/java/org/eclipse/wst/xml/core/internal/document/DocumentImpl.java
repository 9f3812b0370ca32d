// Stand-in for WTP XML's document node: a Xerces document whose factory methods make model nodes and whose
// mutation events go to its model (which writes the change into the text and tells the adapters).
package org.eclipse.wst.xml.core.internal.document;

import java.util.Locale;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl implements IDOMDocument, SourceNode {

	private static final long serialVersionUID = 1L;
	static final String[] MUTATIONS = { "DOMNodeInserted", "DOMNodeRemoved", "DOMAttrModified", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"DOMCharacterDataModified", "DOMSubtreeModified" }; //$NON-NLS-1$ //$NON-NLS-2$
	final NodeInfo info = new NodeInfo();
	final DOMModelImpl model;
	/** HTML: element and attribute names are lower case. */
	final boolean html;

	DocumentImpl(DOMModelImpl model, boolean html) {
		super();
		this.model = model;
		this.html = html;
		for (String type : MUTATIONS) {
			addEventListener(type, model, false);
		}
	}

	public NodeInfo info() {
		return info;
	}

	void setMutationEvents(boolean on) {
		mutationEvents = on;
	}

	String name(String name) {
		return html ? name.toLowerCase(Locale.ENGLISH) : name;
	}

	@Override
	public Element createElement(String tagName) {
		return new ElementImpl(this, name(tagName));
	}

	@Override
	public Element createElementNS(String namespaceURI, String qualifiedName) {
		return createElement(qualifiedName);
	}

	@Override
	public Attr createAttribute(String name) {
		return new AttrImpl(this, name(name));
	}

	@Override
	public Attr createAttributeNS(String namespaceURI, String qualifiedName) {
		return createAttribute(qualifiedName);
	}

	@Override
	public Text createTextNode(String data) {
		return new TextImpl(this, data);
	}

	@Override
	public Comment createComment(String data) {
		return new CommentImpl(this, data);
	}

	@Override
	public CDATASection createCDATASection(String data) {
		return new CDATASectionImpl(this, data);
	}

	@Override
	public ProcessingInstruction createProcessingInstruction(String target, String data) {
		return new ProcessingInstructionImpl(this, target, data);
	}

	@Override
	public NodeList getElementsByTagName(String tagname) {
		return super.getElementsByTagName(name(tagname));
	}
}
