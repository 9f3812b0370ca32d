// Stand-in for WTP Snippets' SnippetsCustomizer: the GEF palette customizer of a snippets palette;
// subclasses save and revert the palette's model.
package org.eclipse.wst.common.snippets.internal.ui;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.wst.common.snippets.core.ISnippetsEntry;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;

public abstract class SnippetsCustomizer extends PaletteCustomizer {

	/** Categories are exported, one at a time. */
	public boolean canExport(PaletteEntry entry) {
		return entry instanceof SnippetPaletteDrawer;
	}

	/** Imported categories join the palette beside the entry selected, whatever it is. */
	public boolean canImport(PaletteEntry entry) {
		return entry instanceof ISnippetsEntry;
	}
}
