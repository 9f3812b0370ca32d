package com.nokia.wt.s40.snippets.internal.editors;

import com.nokia.wrt.s40.Activator;
import com.nokia.wt.s40.snippets.Messages;
import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;
import com.nokia.wt.s40.snippets.internal.palette.SnippetResource;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetInsertionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.internal.editors.ISnippetEditor;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.common.snippets.internal.palette.SnippetVariable;

/**
 * Edits a snippet's template text, its variables and, for Series 40 items, its resource files.
 * Resources added or removed are noted in the item (addedResourcePaths, removedResourcePaths) and
 * copied into or deleted from the item's folder in the configuration area on updateItem.
 */
public class S40VariableItemEditor implements ISnippetEditor {

	private SnippetPaletteItem fItem;
	private final ListenerList<ModifyListener> fListeners = new ListenerList<ModifyListener>();
	private final List<SnippetVariable> fVariables = new ArrayList<SnippetVariable>();
	private Text fContentText;
	private TableViewer fVariableViewer;
	private org.eclipse.swt.widgets.List fResourceList;

	public void addModifyListener(ModifyListener listener) {
		fListeners.add(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		fListeners.remove(listener);
	}

	public SnippetPaletteItem getItem() {
		return fItem;
	}

	public void setItem(SnippetPaletteItem item) {
		fItem = item;
		fVariables.clear();
		for (ISnippetVariable variable : item.getVariables()) {
			SnippetVariable copy = new SnippetVariable();
			copy.setId(variable.getId());
			copy.setName(variable.getName());
			copy.setDescription(variable.getDescription());
			copy.setDefaultValue(variable.getDefaultValue());
			fVariables.add(copy);
		}
	}

	public Control createContents(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		label(panel, Messages.S40VariableItemEditor_template);
		fContentText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		fContentText.setText(fItem.getContentString() == null ? "" : fItem.getContentString()); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.heightHint = 100;
		data.widthHint = 300;
		fContentText.setLayoutData(data);
		fContentText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fireModified(fContentText);
			}
		});

		label(panel, Messages.S40VariableItemEditor_variables);
		fVariableViewer = new TableViewer(panel, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		fVariableViewer.getTable().setHeaderVisible(true);
		fVariableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		fVariableViewer.setContentProvider(ArrayContentProvider.getInstance());
		column(Messages.S40VariableItemEditor_name, 0);
		column(Messages.S40VariableItemEditor_description, 1);
		column(Messages.S40VariableItemEditor_default, 2);
		fVariableViewer.setInput(fVariables);
		Composite variableButtons = buttons(panel);
		button(variableButtons, Messages.S40VariableItemEditor_new, new Runnable() {
			public void run() {
				SnippetVariable variable = new SnippetVariable();
				variable.setName("var" + (fVariables.size() + 1)); //$NON-NLS-1$
				variable.setId(variable.getName());
				variable.setDefaultValue(""); //$NON-NLS-1$
				variable.setDescription(""); //$NON-NLS-1$
				fVariables.add(variable);
				fVariableViewer.refresh();
				fireModified(fVariableViewer.getTable());
			}
		});
		button(variableButtons, Messages.S40VariableItemEditor_remove, new Runnable() {
			public void run() {
				Object selected = ((IStructuredSelection) fVariableViewer.getSelection()).getFirstElement();
				if (selected != null) {
					fVariables.remove(selected);
					fVariableViewer.refresh();
					fireModified(fVariableViewer.getTable());
				}
			}
		});

		if (fItem instanceof S40SnippetPaletteItem) {
			final S40SnippetPaletteItem item = (S40SnippetPaletteItem) fItem;
			label(panel, Messages.S40VariableItemEditor_resources);
			fResourceList = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
			GridData listData = new GridData(GridData.FILL_BOTH);
			listData.heightHint = 60;
			fResourceList.setLayoutData(listData);
			refreshResources();
			Composite resourceButtons = buttons(panel);
			button(resourceButtons, Messages.S40VariableItemEditor_add, new Runnable() {
				public void run() {
					FileDialog dialog = new FileDialog(fResourceList.getShell(), SWT.OPEN);
					dialog.setText(Messages.S40VariableItemEditor_addTitle);
					String path = dialog.open();
					if (path != null) {
						item.removedResourcePaths.remove(new File(path).getName());
						item.addedResourcePaths.add(path);
						refreshResources();
						fireModified(fResourceList);
					}
				}
			});
			button(resourceButtons, Messages.S40VariableItemEditor_remove, new Runnable() {
				public void run() {
					int index = fResourceList.getSelectionIndex();
					if (index < 0)
						return;
					String name = fResourceList.getItem(index);
					for (String path : new ArrayList<String>(item.addedResourcePaths)) {
						if (new File(path).getName().equals(name))
							item.addedResourcePaths.remove(path);
					}
					for (ISnippetResource resource : item.getResources()) {
						if (resource.getResName().equals(name))
							item.removedResourcePaths.add(name);
					}
					refreshResources();
					fireModified(fResourceList);
				}
			});
		}
		return panel;
	}

	/**
	 * Writes the text and variables into the item; for a Series 40 item copies the added resource
	 * files into its folder in the configuration area and deletes the removed ones.
	 */
	public void updateItem() {
		if (fContentText != null && !fContentText.isDisposed())
			fItem.setContentString(fContentText.getText());
		fItem.setVariables(fVariables.toArray(new ISnippetVariable[fVariables.size()]));
		if (!(fItem instanceof S40SnippetPaletteItem))
			return;
		S40SnippetPaletteItem item = (S40SnippetPaletteItem) fItem;
		File folder = new File(S40SnippetInsertionUtil.getSnippetItemConfigLocation(item));
		for (String name : item.removedResourcePaths) {
			for (ISnippetResource resource : item.getResources()) {
				if (resource.getResName().equals(name)) {
					item.removeResource(resource);
					new File(folder, name).delete();
				}
			}
		}
		item.removedResourcePaths.clear();
		for (String path : item.addedResourcePaths) {
			File source = new File(path);
			try {
				folder.mkdirs();
				com.nokia.sdt.utils.FileUtils.copyFile(source, new File(folder, source.getName()));
				for (ISnippetResource resource : item.getResources()) {
					if (resource.getResName().equals(source.getName()))
						item.removeResource(resource);
				}
				SnippetResource resource = new SnippetResource();
				resource.setId(item.getId());
				resource.setType(typeOf(source.getName()));
				resource.setName(source.getName());
				item.addResource(resource);
			} catch (IOException e) {
				Activator.log(e);
			}
		}
		item.addedResourcePaths.clear();
	}

	/**
	 * The resource type, which names the project folder s40-theme/&lt;type&gt;: css and js by the file's
	 * extension, images for anything else.
	 */
	private static String typeOf(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".css")) //$NON-NLS-1$
			return "css"; //$NON-NLS-1$
		if (lower.endsWith(".js")) //$NON-NLS-1$
			return "js"; //$NON-NLS-1$
		return "images"; //$NON-NLS-1$
	}

	private void refreshResources() {
		S40SnippetPaletteItem item = (S40SnippetPaletteItem) fItem;
		fResourceList.removeAll();
		for (ISnippetResource resource : item.getResources()) {
			if (!item.removedResourcePaths.contains(resource.getResName()))
				fResourceList.add(resource.getResName());
		}
		for (String path : item.addedResourcePaths) {
			if (fResourceList.indexOf(new File(path).getName()) < 0)
				fResourceList.add(new File(path).getName());
		}
	}

	private void fireModified(Control source) {
		Event event = new Event();
		event.widget = source;
		ModifyEvent modifyEvent = new ModifyEvent(event);
		for (ModifyListener listener : fListeners)
			listener.modifyText(modifyEvent);
	}

	private void column(String title, final int index) {
		TableViewerColumn column = new TableViewerColumn(fVariableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(100);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				String value = get((SnippetVariable) element, index);
				return value == null ? "" : value; //$NON-NLS-1$
			}
		});
		column.setEditingSupport(new EditingSupport(fVariableViewer) {
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(fVariableViewer.getTable());
			}

			protected boolean canEdit(Object element) {
				return true;
			}

			protected Object getValue(Object element) {
				String value = get((SnippetVariable) element, index);
				return value == null ? "" : value; //$NON-NLS-1$
			}

			protected void setValue(Object element, Object value) {
				SnippetVariable variable = (SnippetVariable) element;
				if (index == 0) {
					variable.setName(value.toString());
					variable.setId(value.toString());
				} else if (index == 1) {
					variable.setDescription(value.toString());
				} else {
					variable.setDefaultValue(value.toString());
				}
				fVariableViewer.update(element, null);
				fireModified(fVariableViewer.getTable());
			}
		});
	}

	private static String get(SnippetVariable variable, int index) {
		return index == 0 ? variable.getName() : index == 1 ? variable.getDescription() : variable.getDefaultValue();
	}

	private static void label(Composite panel, String text) {
		Label label = new Label(panel, SWT.NONE);
		label.setText(text);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
	}

	private static Composite buttons(Composite panel) {
		Composite buttons = new Composite(panel, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		return buttons;
	}

	private static void button(Composite parent, String text, final Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event event) {
				action.run();
			}
		});
	}
}
