// Part of the XML DOM stand-in: writes the model's DOM back to text. Unchanged nodes are written as they were
// parsed; changed or new ones are made anew. Every node's range is set to where it is written.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

final class SourceWriter {

	private final StringBuilder out = new StringBuilder();
	private final boolean html;

	SourceWriter(boolean html) {
		this.html = html;
	}

	String write(DocumentImpl document) {
		document.info.start = 0;
		if (document.info.leading != null) {
			out.append(document.info.leading);
		}
		children(document, false);
		if (document.info.trailing != null) {
			out.append(document.info.trailing);
		}
		document.info.end = out.length();
		return out.toString();
	}

	private void children(Node parent, boolean rawText) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			node(child, rawText);
		}
	}

	private void node(Node node, boolean rawText) {
		if (!(node instanceof SourceNode)) {
			out.append(escape(node.getTextContent(), false));
			return;
		}
		NodeInfo info = ((SourceNode) node).info();
		if (info.leading != null) {
			out.append(info.leading);
		}
		info.start = out.length();
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			element((ElementImpl) node, info);
			break;
		case Node.TEXT_NODE: {
			String data = ((CharacterData) node).getData();
			leaf(info, data, rawText ? data : escape(data, false));
			break;
		}
		case Node.CDATA_SECTION_NODE: {
			String data = ((CharacterData) node).getData();
			leaf(info, data, "<![CDATA[" + data + "]]>"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		case Node.COMMENT_NODE: {
			String data = ((CharacterData) node).getData();
			leaf(info, data, "<!--" + data + "-->"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE: {
			ProcessingInstruction pi = (ProcessingInstruction) node;
			String data = pi.getData() == null ? "" : pi.getData(); //$NON-NLS-1$
			leaf(info, pi.getTarget() + '\0' + data, "<?" + pi.getTarget() + (data.length() > 0 ? " " + data : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ (html ? ">" : "?>")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		case Node.DOCUMENT_TYPE_NODE:
			if (info.raw == null) {
				info.raw = "<!DOCTYPE " + ((DocumentType) node).getName() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			out.append(info.raw);
			break;
		default:
			break;
		}
		info.end = out.length();
	}

	private void leaf(NodeInfo info, String data, String made) {
		if (info.raw == null || !data.equals(info.rawData)) {
			info.raw = made;
			info.rawData = data;
		}
		out.append(info.raw);
	}

	private void element(ElementImpl element, NodeInfo info) {
		boolean hasChildren = element.hasChildNodes();
		String name = element.getTagName();
		if (info.raw != null && info.selfClosed && hasChildren) {
			info.raw = null;
			info.endTag = null;
		}
		if (info.raw == null) {
			boolean selfClose = !hasChildren && (info.endTag == null ? !html : info.selfClosed);
			info.raw = startTag(element, selfClose);
			info.selfClosed = selfClose;
			if (info.endTag == null) {
				info.endTag = selfClose || (html && !hasChildren && SourceParser.VOID.contains(name)) ? "" //$NON-NLS-1$
						: "</" + name + ">"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		out.append(info.raw);
		info.startTagEnd = out.length();
		children(element, html && SourceParser.RAW.contains(name));
		if (info.trailing != null) {
			out.append(info.trailing);
		}
		if (info.endTag == null) {
			info.endTag = "</" + name + ">"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		out.append(info.endTag);
	}

	/** Attributes keep their source order; new ones follow. Sets each attribute's range within the tag. */
	private String startTag(ElementImpl element, boolean selfClose) {
		StringBuilder tag = new StringBuilder("<").append(element.getTagName()); //$NON-NLS-1$
		NamedNodeMap map = element.getAttributes();
		List<Attr> attrs = new ArrayList<Attr>();
		for (int i = 0; i < map.getLength(); i++) {
			attrs.add((Attr) map.item(i));
		}
		Collections.sort(attrs, new Comparator<Attr>() {
			public int compare(Attr a, Attr b) {
				return Integer.compare(order(a), order(b));
			}
		});
		for (Attr attr : attrs) {
			tag.append(' ');
			int start = tag.length();
			tag.append(attr.getName());
			int nameEnd = tag.length();
			tag.append("=\"").append(escape(attr.getValue(), true)).append('"'); //$NON-NLS-1$
			if (attr instanceof AttrImpl) {
				NodeInfo info = ((AttrImpl) attr).info;
				info.relStart = start;
				info.relNameEnd = nameEnd;
				info.relEnd = tag.length();
			}
		}
		return tag.append(selfClose ? "/>" : ">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int order(Attr attr) {
		return attr instanceof AttrImpl && ((AttrImpl) attr).info.relEnd > 0 ? ((AttrImpl) attr).info.relStart
				: Integer.MAX_VALUE;
	}

	private static String escape(String s, boolean attribute) {
		if (s == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				b.append("&amp;"); //$NON-NLS-1$
			} else if (c == '<') {
				b.append("&lt;"); //$NON-NLS-1$
			} else if (c == '>' && !attribute) {
				b.append("&gt;"); //$NON-NLS-1$
			} else if (c == '"' && attribute) {
				b.append("&quot;"); //$NON-NLS-1$
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
