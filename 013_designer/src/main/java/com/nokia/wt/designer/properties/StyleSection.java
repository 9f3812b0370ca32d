/*
 * Property-sheet section that hosts a StylePropertiesPage filling the whole section and passes
 * selection changes and refreshes on to it.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The section of the "Style" tab: the CSS Properties form of the selected element.
 */
public class StyleSection extends AbstractPropertySection {

    private StylePropertiesPage page;

    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        parent.setLayout(new FillLayout());
        // The page must exist before setInput or refresh, which use it without a null check.
        page = new StylePropertiesPage(getWidgetFactory());
        page.createControl(parent);
    }

    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        page.selectionChanged(part, selection);
    }

    public void refresh() {
        page.refresh();
    }

    /**
     * Lets the section grow to fill the tab's spare space.
     */
    public boolean shouldUseExtraSpace() {
        return true;
    }
}
