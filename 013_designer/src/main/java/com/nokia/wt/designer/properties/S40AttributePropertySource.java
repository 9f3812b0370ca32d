/*
 * Wraps a property source for an element: descriptors, values, reset and set calls all pass
 * straight to the wrapped source, while getEditableValue returns the element itself instead of the
 * wrapped source's editable value.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Element;

/**
 * The attributes of an element, as its XML property source gives them.
 */
public class S40AttributePropertySource implements IPropertySource {

    private final Element element;
    /**
     * Neither argument is checked; with a null source every call except getEditableValue throws.
     */
    private final IPropertySource source;

    public S40AttributePropertySource(Element element, IPropertySource source) {
        this.element = element;
        this.source = source;
    }

    public Object getEditableValue() {
        return element;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return source.getPropertyDescriptors();
    }

    public Object getPropertyValue(Object id) {
        return source.getPropertyValue(id);
    }

    public boolean isPropertySet(Object id) {
        return source.isPropertySet(id);
    }

    public void resetPropertyValue(Object id) {
        source.resetPropertyValue(id);
    }

    public void setPropertyValue(Object id, Object value) {
        source.setPropertyValue(id, value);
    }
}
