// Stand-in for WTP Snippets' UserModelDumper: writes definitions as the user's snippets XML (the
// format ModelFactoryForUser reads): each category with the items it holds.
package org.eclipse.wst.common.snippets.internal.palette;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.wst.common.snippets.core.ISnippetCategory;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.core.ISnippetsEntry;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.util.CommonXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserModelDumper {

	protected UserModelDumper() {
	}

	public void write(SnippetDefinitions definitions, OutputStream stream) throws IOException {
		Document document = CommonXML.getDocumentBuilder().newDocument();
		Element root = document.createElement("snippets"); //$NON-NLS-1$
		document.appendChild(root);
		for (Iterator it = definitions.getCategories().iterator(); it.hasNext();) {
			ISnippetCategory category = (ISnippetCategory) it.next();
			Element categoryElement = createCategory(document, category);
			if (category instanceof PaletteContainer) {
				for (Iterator items = ((PaletteContainer) category).getChildren().iterator(); items.hasNext();) {
					Object item = items.next();
					if (item instanceof ISnippetItem)
						categoryElement.appendChild(createItem(document, (ISnippetItem) item));
				}
			}
			root.appendChild(categoryElement);
		}
		try {
			CommonXML.serialize(document, stream);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	protected Element createCategory(Document doc, ISnippetCategory category) {
		Element element = doc.createElement("category"); //$NON-NLS-1$
		assignEntryProperties(category, element);
		assignSourceFor(category, element);
		return element;
	}

	protected Element createItem(Document doc, ISnippetItem item) {
		Element element = doc.createElement("item"); //$NON-NLS-1$
		assignEntryProperties(item, element);
		assignSourceFor(item, element);
		if (item.getCategory() != null)
			element.setAttribute("category", item.getCategory().getId()); //$NON-NLS-1$
		if (item instanceof SnippetPaletteItem) {
			SnippetPaletteItem paletteItem = (SnippetPaletteItem) item;
			if (paletteItem.getClassName() != null)
				element.setAttribute("class", paletteItem.getClassName()); //$NON-NLS-1$
			if (paletteItem.getEditorClassName() != null)
				element.setAttribute("editorclass", paletteItem.getEditorClassName()); //$NON-NLS-1$
		}
		element.appendChild(createContent(doc, item));
		ISnippetVariable[] variables = item.getVariables();
		for (int i = 0; i < variables.length; i++)
			element.appendChild(createVariable(doc, variables[i]));
		return element;
	}

	/** id, label, small icon (items) and description. */
	protected void assignEntryProperties(ISnippetsEntry entry, Element element) {
		element.setAttribute("id", entry.getId() == null ? "" : entry.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		element.setAttribute("label", entry.getLabel() == null ? "" : entry.getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
		if (entry instanceof SnippetPaletteItem && ((SnippetPaletteItem) entry).getIconName() != null
				&& ((SnippetPaletteItem) entry).getIconName().length() > 0)
			element.setAttribute("smallicon", ((SnippetPaletteItem) entry).getIconName()); //$NON-NLS-1$
		element.appendChild(createText(element.getOwnerDocument(), "description", entry.getDescription())); //$NON-NLS-1$
	}

	/**
	 * Where an entry came from is not written: everything in the user's file is read back as the
	 * user's own (ModelFactoryForUser.assignSource).
	 */
	protected void assignSourceFor(ISnippetsEntry entry, Element element) {
	}

	protected Element createContent(Document doc, ISnippetItem item) {
		return createText(doc, "content", item.getContentString()); //$NON-NLS-1$
	}

	protected Element createVariable(Document doc, ISnippetVariable variable) {
		Element element = doc.createElement("variable"); //$NON-NLS-1$
		element.setAttribute("id", variable.getId() == null ? "" : variable.getId()); //$NON-NLS-1$ //$NON-NLS-2$
		element.setAttribute("name", variable.getName() == null ? "" : variable.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		element.setAttribute("default", variable.getDefaultValue() == null ? "" : variable.getDefaultValue()); //$NON-NLS-1$ //$NON-NLS-2$
		element.appendChild(createText(doc, "description", variable.getDescription())); //$NON-NLS-1$
		return element;
	}

	private Element createText(Document doc, String name, String text) {
		Element element = doc.createElement(name);
		element.appendChild(doc.createCDATASection(text == null ? "" : text)); //$NON-NLS-1$
		return element;
	}
}
