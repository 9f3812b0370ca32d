package com.nokia.wrt.core.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML files into a DOM whose elements and attributes know their character range in the
 * file, for problem markers.
 */
public final class XMLParserUtil {

	private static final String POSITION = "com.nokia.wrt.core.position"; //$NON-NLS-1$

	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)"); //$NON-NLS-1$

	private XMLParserUtil() {
	}

	/**
	 * Parses the file namespace-aware. External entities and DTDs are never fetched. Each element
	 * gets the range of its start tag, each attribute the range of name="value".
	 * @throws SAXException when the file is not well-formed (a SAXParseException with its line)
	 */
	public static Document parse(File file) throws IOException, SAXException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		DefaultHandler noEntities = new DefaultHandler() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader("")); //$NON-NLS-1$
			}
		};
		Document doc;
		final List<int[]> tagEnds = new ArrayList<int[]>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(noEntities);
			builder.setErrorHandler(noEntities);
			doc = builder.parse(new ByteArrayInputStream(bytes));

			// A second, SAX pass meets the elements in the same (document) order and reports
			// where each start tag ends.
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			saxFactory.setNamespaceAware(true);
			saxFactory.newSAXParser().parse(new ByteArrayInputStream(bytes), new DefaultHandler() {
				private Locator locator;

				@Override
				public void setDocumentLocator(Locator l) {
					locator = l;
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					tagEnds.add(new int[] { locator.getLineNumber(), locator.getColumnNumber() });
				}

				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader("")); //$NON-NLS-1$
				}
			});
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		recordPositions(doc, decode(bytes), tagEnds);
		return doc;
	}

	private static String decode(byte[] bytes) {
		String text = new String(bytes, StandardCharsets.UTF_8);
		Matcher m = ENCODING.matcher(text);
		if (m.find()) {
			try {
				text = new String(bytes, Charset.forName(m.group(1)));
			} catch (IllegalArgumentException e) {
				// unknown encoding name: keep UTF-8
			}
		}
		// Editors drop a byte order mark, so offsets count from after it.
		return text.startsWith("\uFEFF") ? text.substring(1) : text; //$NON-NLS-1$
	}

	private static void recordPositions(Document doc, String text, List<int[]> tagEnds) {
		List<Integer> lineStarts = new ArrayList<Integer>();
		lineStarts.add(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
				lineStarts.add(i + 1);
			}
		}
		NodeList elements = doc.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength() && i < tagEnds.size(); i++) {
			int[] lineCol = tagEnds.get(i);
			if (lineCol[0] < 1 || lineCol[0] > lineStarts.size()) {
				continue;
			}
			// The locator stands just after the '>' of the start tag; '<' cannot occur inside it.
			int end = Math.min(text.length(), lineStarts.get(lineCol[0] - 1) + lineCol[1] - 1);
			int start = Math.max(0, text.lastIndexOf('<', end - 1));
			Element element = (Element) elements.item(i);
			element.setUserData(POSITION, new int[] { start, end }, null);
			String tag = text.substring(start, end);
			NamedNodeMap attrs = element.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				Attr attr = (Attr) attrs.item(j);
				Matcher m = Pattern.compile("\\s" + Pattern.quote(attr.getName()) //$NON-NLS-1$
						+ "\\s*=\\s*(\"[^\"]*\"|'[^']*')").matcher(tag); //$NON-NLS-1$
				if (m.find()) {
					attr.setUserData(POSITION, new int[] { start + m.start() + 1, start + m.end() }, null);
				}
			}
		}
	}

	/**
	 * @return {start, end} character offsets of the node in its file: a start tag, an attribute,
	 *         or for text the enclosing start tag; {0, 0} when unknown or null
	 */
	public static int[] getNodePostion(Node node) {
		while (node != null) {
			Object pos = node.getUserData(POSITION);
			if (pos instanceof int[]) {
				return ((int[]) pos).clone();
			}
			node = node instanceof Attr ? ((Attr) node).getOwnerElement() : node.getParentNode();
		}
		return new int[] { 0, 0 };
	}

	/**
	 * Position for a details array of W3CWidgetModel: its attribute node [1], else its element
	 * [0], else the widget element [4] that lacks the tag.
	 */
	public static int[] getIssuePosition(Object[] details) {
		for (int index : new int[] { 1, 0, 4 }) {
			if (details != null && details.length > index && details[index] instanceof Node) {
				return getNodePostion((Node) details[index]);
			}
		}
		return new int[] { 0, 0 };
	}
}
