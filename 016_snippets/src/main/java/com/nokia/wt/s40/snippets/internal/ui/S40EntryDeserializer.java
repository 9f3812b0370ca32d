package com.nokia.wt.s40.snippets.internal.ui;

import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;
import com.nokia.wt.s40.snippets.internal.palette.SnippetResource;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetProviderManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.core.ISnippetsEntry;
import org.eclipse.wst.common.snippets.internal.Logger;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.internal.palette.SnippetVariable;
import org.eclipse.wst.common.snippets.internal.util.CommonXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is the class that performs file reading operations. It is accessed
 * through the getInstance() method.
 */

public class S40EntryDeserializer {

	private static S40EntryDeserializer reader = null;

	/**
	 * Return a new instance of S40EntryDeserializer
	 */
	public static synchronized S40EntryDeserializer getInstance() {
		// Each call replaces the static field with a fresh deserializer, so callers never share
		// one.
		reader = new S40EntryDeserializer();
		return reader;
	}

	private S40EntryDeserializer() {
		super();
	}

	/**
	 * Read the shared properties from an Entry Element
	 */
	private void assignEntryProperties(Element element, SnippetPaletteItem entry) {
		entry.setId(element.getAttribute("id")); //$NON-NLS-1$
		entry.setIconName(element.getAttribute("smallicon")); //$NON-NLS-1$
		String description = createDescription(element);
		String label = element.getAttribute("label"); //$NON-NLS-1$
		// readCDATAofChild never returns null. So an item with an empty label always takes its
		// description as the label, even when that is empty, and its description is then cleared.
		if ((label == null || label.length() == 0) && description != null) {
			label = description;
			description = ""; //$NON-NLS-1$
		}
		entry.setDescription(description);
		entry.setLabel(label);
	}

	/**
	 * @param item
	 *            Node that has the content as a direct child named "content"
	 * @return The content of the immediate &lt;content&gt; child.
	 */
	private String createContent(Node item) {
		return readCDATAofChild(item, "content"); //$NON-NLS-1$
	}

	/**
	 * @param entryElement
	 *            Node that has an immediate child named description
	 * @return The CDATA content of the &lt;description&gt; subelement
	 */
	private String createDescription(Node entryElement) {
		return readCDATAofChild(entryElement, "description"); //$NON-NLS-1$
	}

	/**
	 * Construct and return a SnippetPaletteItem instance from the given Item
	 * Element
	 */
	private S40SnippetPaletteItem createItem(Element element) {
		S40SnippetPaletteItem item = new S40SnippetPaletteItem(element.getAttribute("id")); //$NON-NLS-1$
		assignEntryProperties(element, item);
		item.setContentString(createContent(element));
		item.setCategoryName(element.getAttribute("category")); //$NON-NLS-1$
		// DOM getAttribute returns "" for a missing attribute, so absent class names and provider
		// ids arrive here as empty strings, not null.
		item.setClassName(element.getAttribute("class")); //$NON-NLS-1$
		item.setEditorClassName(element.getAttribute("editorclass")); //$NON-NLS-1$
		item.setProvider(S40SnippetProviderManager.findProvider(element.getAttribute("snippetProvider"))); //$NON-NLS-1$

		NodeList children = element.getChildNodes();
		int length = children.getLength();
		// Variables and resources are matched by element name in any order. Text nodes and other
		// elements are skipped.
		for (int i = 0; i < length; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("variable")) {//$NON-NLS-1$
					ISnippetVariable var = createVariable((Element)child);
					if (var != null) {
						item.addVariable(var);
					}
				}
				if (child.getNodeName().equals("resource")) {//$NON-NLS-1$
					ISnippetResource res = createResource((Element)child);
					if (res != null) {
						item.addResource(res);
					}
				}
			}
		}
		if (Logger.DEBUG_DEFINITION_PERSISTENCE) {
			System.out.println("User item reader creating item " + item.getId()); //$NON-NLS-1$
		}
		return item;

	}

	/**
	 * Read the SnippetVariable info from the given element.
	 */
	private ISnippetVariable createVariable(Element element) {
		SnippetVariable var = new SnippetVariable();
		var.setId(element.getAttribute("id")); //$NON-NLS-1$
		var.setName(element.getAttribute("name")); //$NON-NLS-1$
		var.setDescription(createDescription(element));
		var.setDefaultValue(element.getAttribute("default")); //$NON-NLS-1$
		return var;
	}

	/**
	 * Read the SnippetResource info from the given element.
	 */
	private ISnippetResource createResource(Element element) {
		SnippetResource res = new SnippetResource();
		res.setId(element.getAttribute("id")); //$NON-NLS-1$
		res.setType(element.getAttribute("type")); //$NON-NLS-1$
		res.setName(element.getAttribute("name")); //$NON-NLS-1$
		return res;
	}

	/**
	 * Create an generic entry from the raw XML data.  Return null for any XML parsing error.
	 */
	public ISnippetsEntry fromXML(byte[] xml) {
		ISnippetsEntry entry = null;
		try {
			DocumentBuilder db = CommonXML.getDocumentBuilder();
			Document document = db.parse(new InputSource(new ByteArrayInputStream(xml)));

			Element documentElement = document.getDocumentElement();
			// Only the first element child of the root is used, and later siblings are ignored. A
			// root with no element children yields null.
			if (documentElement != null && documentElement.hasChildNodes()) {
				Node child = documentElement.getFirstChild();
				while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
					child = child.getNextSibling();
				}
				if (child == null) {
					return entry;
				}
				if (child.getNodeName().equals("item")) //$NON-NLS-1$
				{
					S40SnippetPaletteItem item = createItem((Element)child);
					// Clears placement, class and icon fields. The returned item then keeps only
					// id, label, description, content, provider, variables and resources.
					item.setCategoryName(null);
					item.setCategory(null);
					item.setClassName(null);
					item.setEditorClassName(null);
					item.setIconName(null);
					entry = item;
				} else if (child.getNodeName().equals("category")) //$NON-NLS-1$
				{
					// categories are not read here
				}
			}
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		// This is null after a parse failure, an empty root, or a first element other than "item".
		return entry;
	}

	/**
	 * Returns the first non-null CDATA section of the first child element with this name. Plain
	 * text without CDATA reads as "", and so does a missing child.
	 */
	private String readCDATAofChild(Node node, String childName) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) {
				NodeList descriptionChildren = child.getChildNodes();
				for (int j = 0; j < descriptionChildren.getLength(); j++) {
					Node descriptionChild = descriptionChildren.item(j);
					if (descriptionChild.getNodeType() == Node.CDATA_SECTION_NODE) {
						String value = descriptionChild.getNodeValue();
						if (value != null){
							return value;
						}
					}
				}
				// The search stops at the first matching child even when it has no CDATA. Later
				// children with the same name are never checked.
				return ""; //$NON-NLS-1$
			}
		}
		return ""; //$NON-NLS-1$
	}

}
