// Stand-in for WTP Snippets' SnippetCustomizerDialog: the GEF palette customizer dialog for the
// snippets palette (outline, new/delete/move actions, entry pages of the customizer).
package org.eclipse.wst.common.snippets.internal.palette;

import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.PaletteCustomizerDialog;
import org.eclipse.swt.widgets.Shell;

public class SnippetCustomizerDialog extends PaletteCustomizerDialog {

	public SnippetCustomizerDialog(Shell shell, PaletteCustomizer customizer, PaletteRoot root) {
		super(shell, customizer, root);
	}
}
