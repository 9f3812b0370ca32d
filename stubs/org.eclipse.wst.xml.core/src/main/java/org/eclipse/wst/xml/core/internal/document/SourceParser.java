// Part of the XML DOM stand-in: a tolerant XML/HTML parser that builds the model's DOM from the text and records
// each node's range and source. HTML: names are lower-cased, void elements have no content, script/style/textarea/
// title hold text only, and some end tags are implied (p, li, dt/dd, option, td/th/tr, head). Stray markup that
// makes no node (an end tag nothing opened, text outside the root element, the XML declaration) is kept as source.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Node;

final class SourceParser {

	static final Set<String> VOID = set("area", "base", "br", "col", "embed", "hr", "img", "input", "keygen", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"link", "meta", "param", "source", "track", "wbr"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	/** HTML elements whose content is text, not decoded. */
	static final Set<String> RAW = set("script", "style"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Set<String> RCDATA = set("textarea", "title"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Set<String> CLOSES_P = set("address", "article", "aside", "blockquote", "div", "dl", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"fieldset", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", "menu", "nav", "ol", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			"p", "pre", "section", "table", "ul"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final String text;
	private final DocumentImpl doc;
	private final boolean html;
	private final List<Node> open = new ArrayList<Node>();
	private int pos;
	/** End of the last node or tag read. */
	private int lastEnd;
	private StringBuilder gap;

	SourceParser(String text, DocumentImpl doc) {
		this.text = text;
		this.doc = doc;
		this.html = doc.html;
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	void parse() {
		open.add(doc);
		int length = text.length();
		while (pos < length) {
			if (text.startsWith("<!--", pos)) { //$NON-NLS-1$
				int end = find("-->", pos + 4); //$NON-NLS-1$
				String data = text.substring(pos + 4, Math.min(end, length));
				leaf(new CommentImpl(doc, data), data, Math.min(end + 3, length));
			} else if (text.startsWith("<![CDATA[", pos)) { //$NON-NLS-1$
				int end = find("]]>", pos + 9); //$NON-NLS-1$
				String data = text.substring(pos + 9, Math.min(end, length));
				leaf(new CDATASectionImpl(doc, data), data, Math.min(end + 3, length));
			} else if (text.startsWith("<!", pos)) { //$NON-NLS-1$
				declaration();
			} else if (text.startsWith("<?", pos)) { //$NON-NLS-1$
				processingInstruction();
			} else if (text.startsWith("</", pos) && pos + 2 < length && isNameStart(text.charAt(pos + 2))) { //$NON-NLS-1$
				endTag();
			} else if (isMarkup(pos)) {
				startTag();
			} else {
				text();
			}
		}
		for (int i = open.size() - 1; i > 0; i--) {
			closeImplied((ElementImpl) open.get(i));
		}
		// with no node yet, the source read (an XML declaration) stays before the nodes added later
		if (doc.hasChildNodes()) {
			doc.info.trailing = takeGap();
		} else {
			doc.info.leading = takeGap();
		}
		doc.info.end = length;
	}

	private int find(String s, int from) {
		int i = text.indexOf(s, from);
		return i < 0 ? text.length() : i;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	private boolean isMarkup(int at) {
		if (text.charAt(at) != '<' || at + 1 >= text.length()) {
			return false;
		}
		char c = text.charAt(at + 1);
		return isNameStart(c) || c == '!' || c == '?' || (c == '/' && at + 2 < text.length()
				&& isNameStart(text.charAt(at + 2)));
	}

	private Node parent() {
		return open.get(open.size() - 1);
	}

	private void gap(int end) {
		if (gap == null) {
			gap = new StringBuilder();
		}
		gap.append(text, pos, end);
		pos = end;
	}

	private String takeGap() {
		String s = gap == null ? null : gap.toString();
		gap = null;
		return s;
	}

	private void append(SourceNode node, int start) {
		node.info().leading = takeGap();
		node.info().start = start;
		parent().appendChild(node);
	}

	private void leaf(SourceNode node, String data, int end) {
		append(node, pos);
		node.info().raw = text.substring(pos, end);
		node.info().rawData = data;
		node.info().end = end;
		pos = lastEnd = end;
	}

	private void declaration() {
		int end = Math.min(find(">", pos) + 1, text.length()); //$NON-NLS-1$
		String decl = text.substring(pos, end);
		if (open.size() == 1 && doc.getDoctype() == null
				&& decl.toUpperCase(Locale.ENGLISH).startsWith("<!DOCTYPE")) { //$NON-NLS-1$
			String[] words = decl.substring(9, decl.length() - (decl.endsWith(">") ? 1 : 0)).trim().split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
			DocumentTypeImpl type = new DocumentTypeImpl(doc, words[0], null, null);
			leaf(type, decl, end);
		} else {
			gap(end);
		}
	}

	private void processingInstruction() {
		int end = html ? find(">", pos) + 1 : find("?>", pos) + 2; //$NON-NLS-1$ //$NON-NLS-2$
		end = Math.min(end, text.length());
		int i = pos + 2;
		while (i < end && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '?' && text.charAt(i) != '>') {
			i++;
		}
		String target = text.substring(pos + 2, i);
		if (target.length() == 0 || "xml".equalsIgnoreCase(target)) { //$NON-NLS-1$
			gap(end);
			return;
		}
		String body = text.substring(i, end);
		String data = body.substring(0, body.length() - (body.endsWith("?>") ? 2 : body.endsWith(">") ? 1 : 0)).trim(); //$NON-NLS-1$ //$NON-NLS-2$
		leaf(new ProcessingInstructionImpl(doc, target, data), target + '\0' + data, end);
	}

	private void text() {
		int end = pos + 1;
		while (end < text.length() && !isMarkup(end)) {
			end++;
		}
		if (open.size() == 1) {
			gap(end);
			return;
		}
		String raw = text.substring(pos, end);
		String data = decode(raw);
		leaf(new TextImpl(doc, data), data, end);
	}

	private String readName() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=' || c == '<') {
				break;
			}
			pos++;
		}
		return text.substring(start, pos);
	}

	private void skipWhitespace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private void startTag() {
		int start = pos;
		pos++;
		String name = doc.name(readName());
		ElementImpl element = new ElementImpl(doc, name);
		while (true) {
			skipWhitespace();
			if (pos >= text.length() || text.charAt(pos) == '>' || text.charAt(pos) == '<'
					|| text.startsWith("/>", pos)) { //$NON-NLS-1$
				break;
			}
			if (text.charAt(pos) == '/' || text.charAt(pos) == '=') {
				pos++;
				continue;
			}
			int nameStart = pos;
			String attrName = readName();
			int nameEnd = pos;
			String value = ""; //$NON-NLS-1$
			int save = pos;
			skipWhitespace();
			if (pos < text.length() && text.charAt(pos) == '=') {
				pos++;
				skipWhitespace();
				value = attributeValue();
			} else {
				pos = save;
			}
			AttrImpl attr = new AttrImpl(doc, doc.name(attrName));
			attr.setValue(decode(value));
			attr.info.relStart = nameStart - start;
			attr.info.relNameEnd = nameEnd - start;
			attr.info.relEnd = pos - start;
			element.setAttributeNode(attr);
		}
		boolean selfClosed = text.startsWith("/>", pos); //$NON-NLS-1$
		pos = Math.min(pos + (selfClosed ? 2 : pos < text.length() && text.charAt(pos) == '>' ? 1 : 0), text.length());
		if (html) {
			while (open.size() > 1 && impliesEnd(((ElementImpl) parent()).getTagName(), name)) {
				closeImplied((ElementImpl) open.remove(open.size() - 1));
			}
		}
		append(element, start);
		NodeInfo info = element.info;
		info.raw = text.substring(start, pos);
		info.selfClosed = selfClosed;
		info.startTagEnd = pos;
		lastEnd = pos;
		if (selfClosed || (html && VOID.contains(name))) {
			info.endTag = ""; //$NON-NLS-1$
			info.end = pos;
		} else if (html && (RAW.contains(name) || RCDATA.contains(name))) {
			textElement(element, name);
		} else {
			open.add(element);
		}
	}

	private String attributeValue() {
		if (pos >= text.length()) {
			return ""; //$NON-NLS-1$
		}
		char quote = text.charAt(pos);
		if (quote == '"' || quote == '\'') {
			int end = text.indexOf(quote, pos + 1);
			end = end < 0 ? text.length() : end;
			String value = text.substring(pos + 1, end);
			pos = Math.min(end + 1, text.length());
			return value;
		}
		int start = pos;
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '>') {
			pos++;
		}
		return text.substring(start, pos);
	}

	/** script, style, textarea, title: everything up to the matching end tag is one text node. */
	private void textElement(ElementImpl element, String name) {
		int end = text.toLowerCase(Locale.ENGLISH).indexOf("</" + name, pos); //$NON-NLS-1$
		end = end < 0 ? text.length() : end;
		open.add(element);
		if (end > pos) {
			String raw = text.substring(pos, end);
			String data = RAW.contains(name) ? raw : decode(raw);
			leaf(new TextImpl(doc, data), data, end);
		}
		if (pos < text.length()) {
			endTag();
		}
	}

	private void endTag() {
		int start = pos;
		pos += 2;
		String name = readName();
		pos = Math.min(find(">", pos) + 1, text.length()); //$NON-NLS-1$
		for (int i = open.size() - 1; i > 0; i--) {
			ElementImpl element = (ElementImpl) open.get(i);
			if (html ? element.getTagName().equalsIgnoreCase(name) : element.getTagName().equals(name)) {
				while (open.size() - 1 > i) {
					closeImplied((ElementImpl) open.remove(open.size() - 1));
				}
				open.remove(i);
				element.info.trailing = takeGap();
				element.info.endTag = text.substring(start, pos);
				element.info.end = pos;
				lastEnd = pos;
				return;
			}
		}
		int end = pos;
		pos = start;
		gap(end);
	}

	private void closeImplied(ElementImpl element) {
		element.info.endTag = ""; //$NON-NLS-1$
		element.info.end = Math.max(lastEnd, element.info.startTagEnd);
	}

	/** HTML end tags left out: the open element ends when this start tag comes. */
	private static boolean impliesEnd(String openName, String name) {
		if ("p".equals(openName)) { //$NON-NLS-1$
			return CLOSES_P.contains(name);
		}
		if ("li".equals(openName) || "option".equals(openName) || "tr".equals(openName)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return openName.equals(name) || ("option".equals(openName) && "optgroup".equals(name)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ("dt".equals(openName) || "dd".equals(openName)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "dt".equals(name) || "dd".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ("td".equals(openName) || "th".equals(openName)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "td".equals(name) || "th".equals(name) || "tr".equals(name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return "head".equals(openName) && "body".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Character and the common entity references to characters; others stay as written. */
	static String decode(String s) {
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		b.append(s, 0, amp);
		for (int i = amp; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			String ch = semi > i + 1 && semi - i < 12 ? entity(s.substring(i + 1, semi)) : null;
			if (ch == null) {
				b.append(c);
			} else {
				b.append(ch);
				i = semi;
			}
		}
		return b.toString();
	}

	private static String entity(String name) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			}
			if (name.startsWith("#")) { //$NON-NLS-1$
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		switch (name) {
		case "amp": //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		case "lt": //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		case "gt": //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		case "quot": //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		case "apos": //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		case "nbsp": //$NON-NLS-1$
			return "\u00a0"; //$NON-NLS-1$
		default:
			return null;
		}
	}
}
