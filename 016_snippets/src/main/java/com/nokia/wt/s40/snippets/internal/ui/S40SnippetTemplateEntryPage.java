package com.nokia.wt.s40.snippets.internal.ui;

import com.nokia.wt.s40.snippets.internal.editors.S40VariableItemEditor;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.snippets.internal.editors.ISnippetEditor;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.internal.ui.SnippetTemplateEntryPage;

/**
 * Builds its own name, description and hidden controls rather than using the inherited layout,
 * then appends an S40VariableItemEditor below them.
 */
public class S40SnippetTemplateEntryPage extends SnippetTemplateEntryPage {

	/**
	 * The customizer.
	 */
	protected S40SnippetsCustomizer s40SnippetsCustomizer = null;
	
	/**
	 * The control.
	 */
	private Composite panel;

	/**
	 * The entry.
	 */
	private PaletteEntry entry;

	public S40SnippetTemplateEntryPage(S40SnippetsCustomizer customizer) {
		super(customizer);
		s40SnippetsCustomizer = customizer;
	}

	protected ISnippetEditor getEditor(SnippetPaletteItem item) {
		ISnippetEditor snippetEditor = null;
		// Only user and workspace items get an editor. For any other source this returns null, and
		// the page shows just the three basic controls.
		if (item.getSourceType() == "USER" || item.getSourceType() == "WORKSPACE") { //$NON-NLS-1$ //$NON-NLS-2$
			if (item.getProvider() == null) {
					snippetEditor = new S40VariableItemEditor();
			} else {
				// default
					snippetEditor = new S40VariableItemEditor();
			}
		}
		return snippetEditor;
	}

	public void createControl(Composite parent, PaletteEntry pentry) {
		createSubControl(parent,pentry);
		// The entry must be an S40SnippetPaletteItem, or these casts throw. The editor is
		// registered with the customizer and listened to before its item and contents are set.
		editor = getEditor((S40SnippetPaletteItem)pentry);
		if (editor != null) {
			s40SnippetsCustomizer.activeEditors.add(editor);
			editor.addModifyListener(this);
			editor.setItem((S40SnippetPaletteItem)pentry);
			// The editor's controls go into the same panel, below the hidden check box.
			// setTabList(null) then drops the three-control tab list, so SWT's default order also
			// reaches the editor's controls.
			editor.createContents((Composite) getControl());
			((Composite) getControl()).setTabList(null);
		}
	}

	/**
	 * Creates the control for this page without setting the size of the dialog.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createSubControl(Composite parent, PaletteEntry pentry) {
		// The entry must be stored before the fields are created, because they read its label,
		// description and visibility.
		entry = pentry;
		panel = new Composite(parent, SWT.NONE);
		panel.setFont(parent.getFont());
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		panel.setLayout(gridLayout);
		// Holds exactly the name field, the description field and the check box. Labels take no
		// focus.
		Control[] tablist = new Control[3];
		// Name label and text field
		createLabel(panel, SWT.NONE, PaletteMessages.NAME_LABEL);
		tablist[0] = createNameText(panel);
		// Description label and text field
		createLabel(panel, SWT.NONE, PaletteMessages.DESCRIPTION_LABEL);
		tablist[1] = createDescText(panel);
		// Hidden check box
		tablist[2] = createHiddenCheckBox(panel);
		panel.setTabList(tablist);
		return;
	}

	/**
	 * Creates the text field containing the description of the entry and
	 * attaches a listener to it.
	 * 
	 * @param panel
	 *            the parent
	 * @return the text field
	 */
	protected Text createDescText(Composite panel) {
		String desc = entry.getDescription();
		final Text description = createText(panel, (SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL), desc);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 150;
		// Sized to show two lines in the field's own font, with a width hint of 150 pixels.
		data.heightHint = description.computeTrim(0, 0, 10, FigureUtilities.getFontMetrics(description.getFont()).getHeight() * 2).height;
		description.setLayoutData(data);
		// Edits are passed on only with at least limited modification permission. Otherwise typing
		// changes the field but not the entry.
		if (getPermission() >= PaletteEntry.PERMISSION_LIMITED_MODIFICATION)
			description.addModifyListener(new ModifyListener() {
				public void modifyText(org.eclipse.swt.events.ModifyEvent e) {
					handleDescriptionChanged(((Text) e.getSource()).getText());
				}
			});
		return description;
	}

	/**
	 * Creates the hidden check box and attaches listeners to it.
	 * 
	 * @param panel
	 *            the parent
	 * @return the check box
	 */
	protected Button createHiddenCheckBox(Composite panel) {
		final Button hidden = new Button(panel, SWT.CHECK);
		hidden.setFont(panel.getFont());
		hidden.setText(PaletteMessages.HIDDEN_LABEL);
		// The box is checked when the entry is not visible.
		hidden.setSelection(!entry.isVisible());
		// Without modification permission the box is disabled and gets no listener.
		if (getPermission() == PaletteEntry.PERMISSION_NO_MODIFICATION) {
			hidden.setEnabled(false);
			return hidden;
		}
		hidden.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleHiddenSelected(((Button) e.getSource()).getSelection());
			}
		});
		return hidden;
	}

	/**
	 * Creates the text field containing the name of the entry and attaches a
	 * listener to it.
	 * 
	 * @param panel
	 *            the parent
	 * @return the text field
	 */
	protected Text createNameText(Composite panel) {
		Text name = createText(panel, SWT.SINGLE | SWT.BORDER, entry.getLabel());
		if (getPermission() >= PaletteEntry.PERMISSION_LIMITED_MODIFICATION)
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					handleNameChanged(((Text) e.getSource()).getText());
				}
			});
		name.setVisible(true);
		return name;
	}

	/**
	 * @return the entry associated with this page
	 */
	protected PaletteEntry getEntry() {
		return entry;
	}

	/**
	 * @return the control for this page
	 */
	public Control getControl() {
		return panel;
	}

}
