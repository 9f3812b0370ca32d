/*
 * Extends the default snippet insertion so each $$name$$ marker in a snippet becomes name_N, where
 * N is a per-name counter kept as a persistent property on the workspace root. Both insertion
 * paths, dropping into an editor via doInsert and dragging via dragSetData, run the text through
 * replaceIDs and then call S40SnippetInsertionUtil.updateResources for palette items. doInsert
 * relies on setItem having been called first, because it reads the stored item.
 */
package com.nokia.wt.s40.snippets.ui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.ui.DefaultSnippetInsertion;

import com.nokia.wt.s40.snippets.internal.util.S40SnippetInsertionUtil;

public class S40SnippetInsertion extends DefaultSnippetInsertion {
	/**
	 * Set by setItem. doInsert reads it for numbering and resource updates, since its own
	 * parameters carry no item.
	 */
	private ISnippetItem fItem = null;

	/**
	 * @see ISnippetInsertion#setItem(ISnippetItem)
	 */
	public void setItem(ISnippetItem item) {
		super.setItem(item);
		fItem = item;
	}

	
	public void dragSetData(DragSourceEvent event, ISnippetItem item) {
		super.dragSetData(event, item);
		// super.dragSetData fills event.data first, so numbering applies to the finished drag
		// text.
		event.data = replaceIDs(event.data.toString(), item);
		// Resources are updated only when the drag is still allowed to go ahead.
		if (event.doit && item instanceof SnippetPaletteItem)
			S40SnippetInsertionUtil.updateResources((SnippetPaletteItem) item);
	}

	protected void doInsert(IEditorPart editorPart, ITextEditor textEditor, IDocument document, ITextSelection textSelection) throws BadLocationException {
		String replacement = getInsertString(editorPart.getEditorSite().getShell());

		// An empty snippet is still inserted when text is selected, so the selection gets deleted.
		if (replacement == null || (replacement.length() <= 0 && textSelection.getLength() <= 0))
			return;

		// Line endings are first reduced to \n so that one replacement pass can then convert them
		// to the document's delimiter.
		replacement = org.eclipse.wst.common.snippets.internal.util.StringUtils.replace(replacement, "\r\n", "\n");
		replacement = org.eclipse.wst.common.snippets.internal.util.StringUtils.replace(replacement, "\r", "\n");

		// The delimiter is looked up in order: IDocumentExtension4, then a reflective
		// getLineDelimiter method, then the system line separator. Lookup failures are ignored and
		// fall through to the next source.
		String preferredEOL = null;
		if (document instanceof IDocumentExtension4)
			preferredEOL = ((IDocumentExtension4) document).getDefaultLineDelimiter();
		else {
			Method getLineDelimiter = null;
			try {
				getLineDelimiter = document.getClass().getMethod("getLineDelimiter"); //$NON-NLS-1$
			} catch (NoSuchMethodException e) {
			}
			if (getLineDelimiter != null) {
				try {
					preferredEOL = (String) getLineDelimiter.invoke(document);
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}

		}
		if (preferredEOL == null)
			preferredEOL = System.getProperty("line.separator"); //$NON-NLS-1$

		if (!"\n".equals(preferredEOL) && preferredEOL != null) //$NON-NLS-1$
			replacement = org.eclipse.wst.common.snippets.internal.util.StringUtils.replace(replacement, "\n", preferredEOL); //$NON-NLS-1$

		// Numbering runs after the line-ending conversion. Each inserted marker name therefore
		// advances its stored counter once.
		replacement = replaceIDs(replacement, fItem);		
		
		document.replace(textSelection.getOffset(), textSelection.getLength(), replacement);
		if (fItem instanceof SnippetPaletteItem)
			S40SnippetInsertionUtil.updateResources((SnippetPaletteItem) fItem);
	}
	
	
	private String replaceIDs(String content,ISnippetItem item) {
		int start,end,number;
		String textString_temp;
		String textString_copy;
		String identifier;
		String numberAsString;
		String replacementQualifier;
		String replacementString;
		String dollarsReplacement;
		QualifiedName qName;
		
		textString_copy = content;
			
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		dollarsReplacement = Matcher.quoteReplacement("$$");
		try {
			while (textString_copy.contains("$$")) {
				number = 0;
				start = textString_copy.indexOf("$$");
				// Removing the first $$ shifts later indices left by 2. For "a $$btn$$ b", start=2
				// and end=5, so substring(4,7) gives "btn".
				textString_temp = textString_copy.replaceFirst(dollarsReplacement, "");
				end = textString_temp.indexOf("$$");
				identifier = textString_copy.substring(start + 2, end + 2);
				qName = new QualifiedName(identifier, "Snippets");
				try {
					// A missing property makes toString throw. The catch leaves number at 0, so
					// the first use of a name yields name_1.
					numberAsString = root.getPersistentProperty(qName).toString();
					number = Integer.parseInt(numberAsString);
				} catch (Exception e) {
				}
				number = number + 1;
				replacementQualifier = Pattern.quote("$$" + identifier + "$$");
				replacementString = Matcher.quoteReplacement(identifier + "_" + Integer.toString(number));
				// Every occurrence of the same marker in this text gets the same number, and the
				// loop ends once no $$ is left.
				textString_copy = textString_copy.replaceAll(replacementQualifier, replacementString);
				root.setPersistentProperty(new QualifiedName(identifier, "Snippets"), Integer.toString(number));
			}		
		} catch (Exception e) {
		}
		return textString_copy;		
	}
}
