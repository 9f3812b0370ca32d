// Stand-in for AllPropertySection of JSF Tools' Web Page Editor: a tabbed-properties section showing the
// classic property sheet of the selection, from a property source provider.
package org.eclipse.jst.pagedesigner.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AllPropertySection extends AbstractPropertySection {
    private IPropertySourceProvider provider;
    private PropertySheetPage page;

    public void setPropertySourceProvider(IPropertySourceProvider provider) {
        this.provider = provider;
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPage) {
        super.createControls(parent, tabbedPage);
        parent.setLayout(new FillLayout());
        page = new PropertySheetPage();
        page.setPropertySourceProvider(provider);
        page.createControl(parent);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        page.selectionChanged(part, selection);
    }

    @Override
    public void refresh() {
        page.refresh();
    }

    @Override
    public boolean shouldUseExtraSpace() {
        return true;
    }

    @Override
    public void dispose() {
        if (page != null) {
            page.dispose();
        }
        super.dispose();
    }
}
