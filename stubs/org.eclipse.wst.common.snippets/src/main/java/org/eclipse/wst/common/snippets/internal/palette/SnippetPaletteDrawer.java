// Stand-in for WTP Snippets' SnippetPaletteDrawer: a snippet category as a GEF palette drawer.
package org.eclipse.wst.common.snippets.internal.palette;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.wst.common.snippets.core.ISnippetCategory;

public class SnippetPaletteDrawer extends PaletteDrawer implements ISnippetCategory {

	private Object fSourceType;

	public SnippetPaletteDrawer(String label) {
		super(label);
	}

	public Object getSourceType() {
		return fSourceType;
	}

	public void setSourceType(Object sourceType) {
		fSourceType = sourceType;
	}
}
