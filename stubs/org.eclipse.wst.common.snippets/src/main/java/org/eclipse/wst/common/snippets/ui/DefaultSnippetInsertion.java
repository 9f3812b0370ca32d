// Stand-in for WTP Snippets' DefaultSnippetInsertion: inserts an item's text into a text editor at its
// selection, after asking for the values of the item's variables (each "${name}" in the text).
package org.eclipse.wst.common.snippets.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.internal.Logger;
import org.eclipse.wst.common.snippets.internal.SnippetsMessages;
import org.eclipse.wst.common.snippets.internal.util.StringUtils;

public class DefaultSnippetInsertion implements ISnippetInsertion {

	protected ISnippetItem fItem;

	public void setItem(ISnippetItem item) {
		fItem = item;
	}

	public void insert(IEditorPart editorPart) {
		ITextEditor textEditor = editorPart instanceof ITextEditor ? (ITextEditor) editorPart
				: (ITextEditor) editorPart.getAdapter(ITextEditor.class);
		if (textEditor == null || fItem == null)
			return;
		IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		ISelection selection = textEditor.getSelectionProvider().getSelection();
		if (document == null || !(selection instanceof ITextSelection))
			return;
		try {
			doInsert(editorPart, textEditor, document, (ITextSelection) selection);
		} catch (BadLocationException e) {
			Logger.log(Logger.ERROR, e.getMessage(), e);
		}
	}

	/** Replaces the selection with the text; nothing happens when the variables dialog is cancelled. */
	protected void doInsert(IEditorPart editorPart, ITextEditor textEditor, IDocument document, ITextSelection textSelection)
			throws BadLocationException {
		String text = getInsertString(editorPart.getEditorSite().getShell());
		if (text == null)
			return;
		document.replace(textSelection.getOffset(), textSelection.getLength(), text);
		textEditor.selectAndReveal(textSelection.getOffset() + text.length(), 0);
	}

	public void dragSetData(DragSourceEvent event, ISnippetItem item) {
		setItem(item);
		String text = getInsertString(Display.getCurrent().getActiveShell());
		// A cancelled variables dialog cancels the drop.
		event.doit = text != null;
		event.data = text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * The item's text with each "${name}" replaced by the value given for that variable; without
	 * variables the text as it is. Null when the user cancels.
	 */
	protected String getInsertString(Shell host) {
		if (fItem == null)
			return null;
		String text = fItem.getContentString() == null ? "" : fItem.getContentString(); //$NON-NLS-1$
		ISnippetVariable[] variables = fItem.getVariables();
		if (variables.length == 0)
			return text;
		String[] values = askValues(host, variables);
		if (values == null)
			return null;
		for (int i = 0; i < variables.length; i++)
			text = StringUtils.replace(text, "${" + variables[i].getName() + "}", values[i]); //$NON-NLS-1$ //$NON-NLS-2$
		return text;
	}

	private String[] askValues(Shell host, final ISnippetVariable[] variables) {
		final String[] values = new String[variables.length];
		final Text[] fields = new Text[variables.length];
		Dialog dialog = new Dialog(host) {
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(SnippetsMessages.Insert_Template_Title);
			}

			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				area.setLayout(new GridLayout(2, false));
				for (int i = 0; i < variables.length; i++) {
					Label label = new Label(area, SWT.NONE);
					label.setText(variables[i].getName());
					label.setToolTipText(variables[i].getDescription());
					fields[i] = new Text(area, SWT.BORDER);
					fields[i].setText(variables[i].getDefaultValue() == null ? "" : variables[i].getDefaultValue()); //$NON-NLS-1$
					fields[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				}
				return area;
			}

			protected void okPressed() {
				for (int i = 0; i < fields.length; i++)
					values[i] = fields[i].getText();
				super.okPressed();
			}
		};
		return dialog.open() == Dialog.OK ? values : null;
	}
}
