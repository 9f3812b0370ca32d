// Stand-in for WTP Snippets' SnippetPaletteItem: a snippet as a GEF palette entry, with its text,
// variables, insertion class, provider and where it was read from.
package org.eclipse.wst.common.snippets.internal.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.wst.common.snippets.core.ISnippetCategory;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.core.ISnippetProvider;
import org.eclipse.wst.common.snippets.core.ISnippetVariable;

public class SnippetPaletteItem extends PaletteEntry implements ISnippetItem {

	private String fCategoryName;
	private ISnippetCategory fCategory;
	private String fClassName;
	private String fEditorClassName;
	private String fContentString;
	private String fIconName;
	private ISnippetProvider fProvider;
	private Object fSourceType;
	private List<ISnippetVariable> fVariables = new ArrayList<ISnippetVariable>();

	public SnippetPaletteItem(String label) {
		super(label, null, PALETTE_TYPE_UNKNOWN);
	}

	/** The drawer holding the item; before it is added to one, the category it was given. */
	public ISnippetCategory getCategory() {
		if (getParent() instanceof ISnippetCategory)
			return (ISnippetCategory) getParent();
		return fCategory;
	}

	public void setCategory(ISnippetCategory category) {
		fCategory = category;
	}

	public String getCategoryName() {
		return fCategoryName;
	}

	public void setCategoryName(String categoryName) {
		fCategoryName = categoryName;
	}

	/** Name of the ISnippetInsertion class for this item; empty or null for the provider's. */
	public String getClassName() {
		return fClassName;
	}

	public void setClassName(String className) {
		fClassName = className;
	}

	public String getEditorClassName() {
		return fEditorClassName;
	}

	public void setEditorClassName(String editorClassName) {
		fEditorClassName = editorClassName;
	}

	public String getContentString() {
		return fContentString;
	}

	public void setContentString(String contentString) {
		fContentString = contentString;
	}

	public String getIconName() {
		return fIconName;
	}

	public void setIconName(String iconName) {
		fIconName = iconName;
	}

	public ISnippetProvider getProvider() {
		return fProvider;
	}

	public void setProvider(ISnippetProvider provider) {
		fProvider = provider;
	}

	public Object getSourceType() {
		return fSourceType;
	}

	public void setSourceType(Object sourceType) {
		fSourceType = sourceType;
	}

	public ISnippetVariable[] getVariables() {
		return fVariables.toArray(new ISnippetVariable[fVariables.size()]);
	}

	public void setVariables(ISnippetVariable[] variables) {
		fVariables = new ArrayList<ISnippetVariable>(Arrays.asList(variables));
	}

	public void addVariable(ISnippetVariable variable) {
		fVariables.add(variable);
	}
}
