// Stand-in for WTP Snippets' SnippetDefinitions: the categories and items of one snippets model.
package org.eclipse.wst.common.snippets.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.common.snippets.core.ISnippetCategory;

public class SnippetDefinitions {

	private List fCategories = new ArrayList();
	private List fItems = new ArrayList();

	/** The live list of ISnippetCategory. */
	public List getCategories() {
		return fCategories;
	}

	/** The live list of ISnippetItem. */
	public List getItems() {
		return fItems;
	}

	/** The first category with this id, or null. */
	public ISnippetCategory getCategory(String id) {
		for (Iterator it = fCategories.iterator(); it.hasNext();) {
			ISnippetCategory category = (ISnippetCategory) it.next();
			if (category.getId() != null && category.getId().equals(id))
				return category;
		}
		return null;
	}
}
