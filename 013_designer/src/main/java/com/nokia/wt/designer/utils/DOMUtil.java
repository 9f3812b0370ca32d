package com.nokia.wt.designer.utils;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Markup parsing and node copying for drops onto the designer.
 */
public final class DOMUtil {

    private DOMUtil() {
    }

    /**
     * Parses well-formed markup (one or more top-level nodes; &amp;nbsp; allowed).
     *
     * @return a fragment whose children are the parsed top-level nodes
     * @throws Exception when the markup is not well formed
     */
    public static Node getDocument(InputSource source) throws Exception {
        StringBuilder text = new StringBuilder();
        Reader reader = new BufferedReader(source.getCharacterStream());
        for (int c = reader.read(); c >= 0; c = reader.read()) {
            text.append((char) c);
        }
        String markup = "<fragment>" + text.toString().replace("&nbsp;", "&#160;") + "</fragment>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Document doc = newBuilder().parse(new InputSource(new StringReader(markup)));
        DocumentFragment fragment = doc.createDocumentFragment();
        Element root = doc.getDocumentElement();
        while (root.getFirstChild() != null) {
            fragment.appendChild(root.getFirstChild());
        }
        return fragment;
    }

    /**
     * @return a fragment holding the text as one text node
     */
    public static Node createTextWrapNode(String text) {
        try {
            Document doc = newBuilder().newDocument();
            DocumentFragment fragment = doc.createDocumentFragment();
            fragment.appendChild(doc.createTextNode(text));
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the node and its descendants into the document. Attributes or children the document
     * refuses are left out; a node it refuses becomes its text.
     */
    public static Node cloneNodeDeepIgnoreError(Document destDoc, Node src) {
        try {
            switch (src.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element e = destDoc.createElement(src.getNodeName());
                NamedNodeMap attrs = src.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    try {
                        e.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                    } catch (RuntimeException ex) {
                        // attribute left out
                    }
                }
                for (Node child = src.getFirstChild(); child != null; child = child.getNextSibling()) {
                    try {
                        e.appendChild(cloneNodeDeepIgnoreError(destDoc, child));
                    } catch (RuntimeException ex) {
                        // child left out
                    }
                }
                return e;
            case Node.CDATA_SECTION_NODE:
                return destDoc.createCDATASection(src.getNodeValue());
            case Node.COMMENT_NODE:
                return destDoc.createComment(src.getNodeValue());
            default:
                break;
            }
        } catch (RuntimeException ex) {
            // becomes text below
        }
        return destDoc.createTextNode(String.valueOf(src.getTextContent()));
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
