package com.nokia.wt.s40.snippets.internal.ui;

import com.nokia.wrt.s40.Activator;
import com.nokia.wt.s40.snippets.Messages;
import com.nokia.wt.s40.snippets.internal.model.S40SnippetManager;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetCustomizerDialog;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetProviderManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.common.snippets.core.ISnippetProvider;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.ui.ISnippetInsertion;

/**
 * Shows the Series 40 snippets palette. Double-clicking an item inserts it into the active editor,
 * dragging it drops its text; Customize opens the customizer dialog.
 */
public class S40SnippetsView extends ViewPart {

	public static final String ID = "com.nokia.wt.s40.snippets.S40SnippetsView"; //$NON-NLS-1$

	private TreeViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object parentElement) {
				List<Object> visible = new ArrayList<Object>();
				if (parentElement instanceof PaletteContainer) {
					for (Object child : ((PaletteContainer) parentElement).getChildren()) {
						if (((PaletteEntry) child).isVisible())
							visible.add(child);
					}
				}
				return visible.toArray();
			}

			public Object getParent(Object element) {
				return ((PaletteEntry) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((PaletteEntry) element).getLabel();
			}
		});
		viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		viewer.setInput(S40SnippetManager.getInstance().getPaletteRoot());
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				SnippetPaletteItem item = getSelectedItem();
				if (item != null)
					insert(item);
			}
		});
		viewer.addDragSupport(DND.DROP_COPY, new Transfer[] {TextTransfer.getInstance()}, new DragSourceAdapter() {
			public void dragStart(DragSourceEvent event) {
				event.doit = getSelectedItem() != null;
			}

			public void dragSetData(DragSourceEvent event) {
				SnippetPaletteItem item = getSelectedItem();
				if (item != null)
					getInsertion(item).dragSetData(event, item);
			}
		});
		Action customize = new Action(Messages.S40SnippetsView_customize) {
			public void run() {
				new S40SnippetCustomizerDialog(getSite().getShell(), new S40SnippetsCustomizer(),
						S40SnippetManager.getInstance().getPaletteRoot()).open();
				viewer.refresh();
			}
		};
		customize.setToolTipText(Messages.S40SnippetsView_customizeTooltip);
		getViewSite().getActionBars().getToolBarManager().add(customize);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private SnippetPaletteItem getSelectedItem() {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return selected instanceof SnippetPaletteItem ? (SnippetPaletteItem) selected : null;
	}

	/**
	 * Inserts the item at the selection of the active editor.
	 */
	private void insert(SnippetPaletteItem item) {
		IEditorPart editor = getSite().getPage().getActiveEditor();
		if (editor == null)
			return;
		ISnippetInsertion insertion = getInsertion(item);
		insertion.setItem(item);
		insertion.insert(editor);
		getSite().getPage().activate(editor);
	}

	/**
	 * The insertion class the item names, else its provider's insertion (items made in the
	 * customizer get their provider when they are read back).
	 */
	private ISnippetInsertion getInsertion(SnippetPaletteItem item) {
		String className = item.getClassName();
		if (className != null && className.length() > 0) {
			try {
				return (ISnippetInsertion) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				Activator.log(e);
			} catch (ClassCastException e) {
				Activator.log(e);
			}
		}
		ISnippetProvider provider = item.getProvider() != null ? item.getProvider()
				: S40SnippetProviderManager.findProvider(null);
		return provider.getSnippetInsertion();
	}
}
