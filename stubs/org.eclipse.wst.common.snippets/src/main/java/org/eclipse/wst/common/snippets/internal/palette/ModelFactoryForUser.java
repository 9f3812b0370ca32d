// Stand-in for WTP Snippets' ModelFactoryForUser: reads the user's snippets XML into definitions.
// Format (as UserModelDumper writes it):
//   <snippets><category id= label=><description>..</description>
//     <item id= label= category= class= editorclass= smallicon=><description/><content/>
//       <variable id= name= default=><description/></variable></item></category></snippets>
// Texts are CDATA sections (plain text is read too).
package org.eclipse.wst.common.snippets.internal.palette;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.core.ISnippetsEntry;
import org.eclipse.wst.common.snippets.internal.Logger;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.util.CommonXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ModelFactoryForUser {

	private static ModelFactoryForUser instance;

	public static synchronized ModelFactoryForUser getInstance() {
		if (instance == null)
			instance = new ModelFactoryForUser();
		return instance;
	}

	/** The definitions in the file; empty ones when it does not exist or cannot be read. */
	public SnippetDefinitions load(String fileName) {
		File file = new File(fileName);
		if (!file.isFile())
			return new SnippetDefinitions();
		try (InputStream in = new FileInputStream(file)) {
			return load(in);
		} catch (IOException e) {
			Logger.log(Logger.ERROR, fileName, e);
			return new SnippetDefinitions();
		}
	}

	/** The definitions in the stream; empty ones when it cannot be parsed. */
	public SnippetDefinitions load(InputStream input) {
		SnippetDefinitions definitions = new SnippetDefinitions();
		Document document;
		try {
			DocumentBuilder builder = CommonXML.getDocumentBuilder();
			document = builder.parse(input);
		} catch (SAXException e) {
			Logger.log(Logger.ERROR, e.getMessage(), e);
			return definitions;
		} catch (IOException e) {
			Logger.log(Logger.ERROR, e.getMessage(), e);
			return definitions;
		}
		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (child.getNodeName().equals("category")) { //$NON-NLS-1$
				SnippetPaletteDrawer category = createCategory(child);
				if (category == null)
					continue;
				assignSource(category, definitions, (Element) child);
				definitions.getCategories().add(category);
				NodeList items = child.getChildNodes();
				for (int j = 0; j < items.getLength(); j++) {
					if (items.item(j).getNodeName().equals("item")) //$NON-NLS-1$
						addChild(definitions, (Element) items.item(j));
				}
			} else if (child.getNodeName().equals("item")) { //$NON-NLS-1$
				addChild(definitions, (Element) child);
			}
		}
		connectItemsAndCategories(definitions);
		return definitions;
	}

	/** Adds the item an item element describes to the definitions' items. */
	protected void addChild(SnippetDefinitions root, Element child) {
		SnippetPaletteItem item = createItem(child);
		if (item != null) {
			assignSource(item, root, child);
			root.getItems().add(item);
		}
	}

	/** Puts each item into the drawer its category name names; items without one are dropped. */
	protected void connectItemsAndCategories(SnippetDefinitions root) {
		for (Iterator it = root.getItems().iterator(); it.hasNext();) {
			SnippetPaletteItem item = (SnippetPaletteItem) it.next();
			SnippetPaletteDrawer category = (SnippetPaletteDrawer) root.getCategory(item.getCategoryName());
			if (category != null) {
				category.add(item);
			} else {
				Logger.log(Logger.WARNING, "Rejecting item " + item.getId() + " in missing category " + item.getCategoryName()); //$NON-NLS-1$ //$NON-NLS-2$
				it.remove();
			}
		}
	}

	/** Entries read from the user's file are the user's: fully modifiable. */
	protected void assignSource(ISnippetsEntry entry, SnippetDefinitions definitions, Element element) {
		if (entry instanceof SnippetPaletteItem)
			((SnippetPaletteItem) entry).setSourceType(ISnippetsEntry.SNIPPET_SOURCE_USER);
		else if (entry instanceof SnippetPaletteDrawer)
			((SnippetPaletteDrawer) entry).setSourceType(ISnippetsEntry.SNIPPET_SOURCE_USER);
		if (entry instanceof org.eclipse.gef.palette.PaletteEntry)
			((org.eclipse.gef.palette.PaletteEntry) entry).setUserModificationPermission(
					org.eclipse.gef.palette.PaletteEntry.PERMISSION_FULL_MODIFICATION);
	}

	public SnippetPaletteDrawer createCategory(Object source) {
		String id = getID(source);
		if (id == null || id.length() == 0)
			return null;
		SnippetPaletteDrawer category = new SnippetPaletteDrawer(id);
		Element element = (Element) source;
		setEntryProperty(category, "id", id); //$NON-NLS-1$
		setEntryProperty(category, "label", element.getAttribute("label")); //$NON-NLS-1$ //$NON-NLS-2$
		setEntryProperty(category, "description", createDescription(element)); //$NON-NLS-1$
		return category;
	}

	public SnippetPaletteItem createItem(Object source) {
		String id = getID(source);
		if (id == null || id.length() == 0)
			return null;
		SnippetPaletteItem item = new SnippetPaletteItem(id);
		Element element = (Element) source;
		String[] attributes = {"id", "label", "category", "class", "editorclass", "smallicon"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < attributes.length; i++)
			setProperty(item, attributes[i], element.getAttribute(attributes[i]));
		setProperty(item, "description", createDescription(element)); //$NON-NLS-1$
		setProperty(item, "content", createContent(element)); //$NON-NLS-1$
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			ISnippetVariable variable = createVariable(children.item(i));
			if (variable != null)
				item.addVariable(variable);
		}
		migrate50to51(item);
		return item;
	}

	protected void setProperty(SnippetPaletteItem item, String property, Object value) {
		if (property == null)
			return;
		String text = value == null ? "" : value.toString(); //$NON-NLS-1$
		if (property.equals("category")) //$NON-NLS-1$
			item.setCategoryName(text);
		else if (property.equals("class")) //$NON-NLS-1$
			item.setClassName(text);
		else if (property.equals("editorclass")) //$NON-NLS-1$
			item.setEditorClassName(text);
		else if (property.equals("content")) //$NON-NLS-1$
			item.setContentString(text);
		else
			setEntryProperty(item, property, value);
	}

	/** The properties every entry has: id, label, description and (items) the small icon. */
	protected void setEntryProperty(ISnippetsEntry entry, String property, Object value) {
		if (property == null || !(entry instanceof org.eclipse.gef.palette.PaletteEntry))
			return;
		org.eclipse.gef.palette.PaletteEntry paletteEntry = (org.eclipse.gef.palette.PaletteEntry) entry;
		String text = value == null ? "" : value.toString(); //$NON-NLS-1$
		if (property.equals("id")) //$NON-NLS-1$
			paletteEntry.setId(text);
		else if (property.equals("label")) //$NON-NLS-1$
			paletteEntry.setLabel(text);
		else if (property.equals("description")) //$NON-NLS-1$
			paletteEntry.setDescription(text);
		else if (property.equals("smallicon") && entry instanceof SnippetPaletteItem) //$NON-NLS-1$
			((SnippetPaletteItem) entry).setIconName(text);
	}

	/**
	 * Older files (WTP 5.0) wrote an item's label as its description and left the label empty;
	 * such an item takes its description as its label.
	 */
	protected void migrate50to51(ISnippetsEntry entry) {
		if (entry instanceof org.eclipse.gef.palette.PaletteEntry) {
			org.eclipse.gef.palette.PaletteEntry paletteEntry = (org.eclipse.gef.palette.PaletteEntry) entry;
			if ((paletteEntry.getLabel() == null || paletteEntry.getLabel().length() == 0) && paletteEntry.getDescription() != null
					&& paletteEntry.getDescription().length() > 0) {
				paletteEntry.setLabel(paletteEntry.getDescription());
				paletteEntry.setDescription(""); //$NON-NLS-1$
			}
		}
	}

	protected String getID(Object source) {
		return source instanceof Element ? ((Element) source).getAttribute("id") : null; //$NON-NLS-1$
	}

	/** The text of the node's first description child; "" without one. */
	protected String createDescription(Node node) {
		return readText(node, "description"); //$NON-NLS-1$
	}

	/** The text of the node's first content child; "" without one. */
	protected String createContent(Node node) {
		return readText(node, "content"); //$NON-NLS-1$
	}

	/** The variables of the variable elements among the objects; other nodes are skipped. */
	protected List createVariables(Object[] sources) {
		List<ISnippetVariable> variables = new ArrayList<ISnippetVariable>();
		for (int i = 0; i < sources.length; i++) {
			ISnippetVariable variable = createVariable(sources[i]);
			if (variable != null)
				variables.add(variable);
		}
		return variables;
	}

	/** The variable a variable element describes; null for anything else. */
	protected ISnippetVariable createVariable(Object source) {
		if (!(source instanceof Element) || !((Element) source).getNodeName().equals("variable")) //$NON-NLS-1$
			return null;
		Element element = (Element) source;
		SnippetVariable variable = new SnippetVariable();
		variable.setId(element.getAttribute("id")); //$NON-NLS-1$
		variable.setName(element.getAttribute("name")); //$NON-NLS-1$
		variable.setDefaultValue(element.getAttribute("default")); //$NON-NLS-1$
		variable.setDescription(createDescription(element));
		return variable;
	}

	private String readText(Node node, String childName) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) {
				// CDATA sections hold the text; plain text counts only where there are none (an
				// indenting writer may put whitespace beside the sections).
				StringBuilder cdata = new StringBuilder();
				StringBuilder text = new StringBuilder();
				NodeList parts = child.getChildNodes();
				for (int j = 0; j < parts.getLength(); j++) {
					if (parts.item(j).getNodeType() == Node.CDATA_SECTION_NODE)
						cdata.append(parts.item(j).getNodeValue());
					else if (parts.item(j).getNodeType() == Node.TEXT_NODE)
						text.append(parts.item(j).getNodeValue());
				}
				return cdata.length() > 0 ? cdata.toString() : text.toString();
			}
		}
		return ""; //$NON-NLS-1$
	}
}
