/*
 * Converts user snippet palette items into XML elements, extending the base dumper so that S40
 * palette items also carry their resources. One instance is created lazily and then shared through
 * getInstance and getDumper, both synchronized on the class. Each item element gets the shared
 * entry properties, its source and category id, and any optional class, editor or provider
 * attributes. It then gets the content, one child element per variable and, for S40 items only,
 * one child element per resource.
 */
package com.nokia.wt.s40.snippets.internal.palette;

import com.nokia.wt.s40.snippets.core.ISnippetResource;

import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.internal.Logger;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.internal.palette.UserModelDumper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class S40UserModelDumper extends UserModelDumper {

	private static S40UserModelDumper dumper = null;

	public static synchronized S40UserModelDumper getInstance() {
		if (dumper == null) {
			dumper = new S40UserModelDumper();
		}
		return dumper;
	}

	protected S40UserModelDumper() {
	}

	/**
	 * Writes out the XML for the given item, including its variables and,
	 * for S40 items, its resources.
	 */
	protected Element createItem(Document doc, ISnippetItem item) {
		Element element = doc.createElement("item"); //$NON-NLS-1$
		assignEntryProperties(item, element);
		assignSourceFor(item, element);
		// The item's category must be a SnippetPaletteDrawer, or this cast fails.
		element.setAttribute("category", ((SnippetPaletteDrawer)item.getCategory()).getId()); //$NON-NLS-1$

		// Each optional attribute is written only when its value is non-null, so unset values
		// leave no attribute at all.
		if (((SnippetPaletteItem)item).getClassName() != null) {
			element.setAttribute("class", ((SnippetPaletteItem)item).getClassName()); //$NON-NLS-1$
		}
		if (((SnippetPaletteItem)item).getEditorClassName() != null) {
			element.setAttribute("editorclass", ((SnippetPaletteItem)item).getEditorClassName()); //$NON-NLS-1$
		}
		if (((SnippetPaletteItem)item).getProvider() != null) {
			element.setAttribute("snippetProvider", ((SnippetPaletteItem)item).getProvider().getId()); //$NON-NLS-1$
		}

		element.appendChild(createContent(doc, item));

		ISnippetVariable itemVariables[] = item.getVariables();
		for (int i = 0; i < itemVariables.length; i++) {
			Element variable = createVariable(doc, itemVariables[i]);
			element.appendChild(variable);
		}
		// Plain palette items get only variables, while S40 items also get resource children,
		// appended after the variables.
		if ( item instanceof S40SnippetPaletteItem ) {
			ISnippetResource itemResources[] = ((S40SnippetPaletteItem)item).getResources();
			for (int i = 0; i < itemResources.length; i++) {
				Element resource = createResource(doc, itemResources[i]);
				element.appendChild(resource);
			}
		}
		if (Logger.DEBUG_DEFINITION_PERSISTENCE) {
			System.out.println("User item writer saving item " + ((SnippetPaletteDrawer)item.getCategory()).getId() + ":" +  //$NON-NLS-1$ //$NON-NLS-2$
				((SnippetPaletteItem)item).getId());
		}
		return element;
	}

	protected Element createResource(final Document doc, final ISnippetResource resource) {
		Element element = doc.createElement("resource"); //$NON-NLS-1$
		// The id is read through a cast to SnippetResource, so any other ISnippetResource
		// implementation fails here.
		element.setAttribute("id", ((SnippetResource)resource).getId()); //$NON-NLS-1$
		// For a SnippetResource with no type, getType returns the id, so this attribute then
		// repeats the id.
		if (resource.getType() != null ) {
			element.setAttribute("type", resource.getType()); //$NON-NLS-1$
		}
		if ( resource.getResName() != null ) {
			element.setAttribute("name", resource.getResName()); //$NON-NLS-1$
		}
		return element;
	}

	/**
	 * Returns the same shared instance as getInstance, typed as the base dumper.
	 */
	public static synchronized UserModelDumper getDumper() {
		return getInstance();
	}

}
