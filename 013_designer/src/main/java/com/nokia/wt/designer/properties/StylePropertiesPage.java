/*
 * Property sheet page that shows the selected element's style properties in a viewer. The viewer
 * exists only after createControl runs, so selection, focus and refresh calls do nothing before
 * then. On a selection change, the element is resolved from the part and selection and passed to
 * the viewer.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class StylePropertiesPage extends Page implements IPropertySheetPage {

	StylePropertiesViewer viewer;

	TabbedPropertySheetWidgetFactory widgetFactory;

	public StylePropertiesPage(
			TabbedPropertySheetWidgetFactory widgetFactory) {
		super();
		this.widgetFactory = widgetFactory;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The element is looked up before the viewer check, so the lookup runs even when its
		// result is discarded.
		Element curElement = DesignerPropertyTool.getElement(part, selection);

		if (viewer == null) {
			return;
		}

		// Only structured selections change the input; any other kind of selection leaves the
		// previous element shown.
		if (selection instanceof IStructuredSelection) {
			viewer.setInput(curElement);
		}
	}

	public void createControl(Composite parent) {
		viewer = new StylePropertiesViewer(parent, widgetFactory);
	}

	public Control getControl() {
		if (viewer != null) {
			return viewer.getControl();
		}
		// Null until createControl has built the viewer.
		return null;
	}

	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	public void refresh() {
		if (viewer != null) {
			viewer.refresh();
		}
	}
}
