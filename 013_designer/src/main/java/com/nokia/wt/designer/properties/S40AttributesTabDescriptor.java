/*
 * Describes the Attributes tab of the tabbed Properties page: the constructor adds its single
 * section descriptor, and the id, category and translated label identify the tab to the tabbed
 * framework.
 */
package com.nokia.wt.designer.properties;

import com.nokia.wt.designer.Messages;

import org.eclipse.ui.views.properties.tabbed.AbstractTabDescriptor;

/**
 * The "Attributes" tab: the selected element's attributes (S40AllPropertySectionDescriptor targets it).
 */
public class S40AttributesTabDescriptor extends AbstractTabDescriptor {

    public static final String TAB_ID = "wt.designer.tabbed.properties.attributes"; //$NON-NLS-1$

    public S40AttributesTabDescriptor() {
        getSectionDescriptors().add(new S40AllPropertySectionDescriptor());
    }

    public String getCategory() {
        return "attributes"; //$NON-NLS-1$
    }

    public String getId() {
        return TAB_ID;
    }

    public String getLabel() {
        return Messages.AttributesTab;
    }
}
