// Stand-in for XMLPropertySource of WTP (org.eclipse.wst.xml.ui): the attributes of a DOM element as
// editable properties (category "attributes"); setting one sets the attribute, an empty value removes it.
package org.eclipse.wst.xml.ui.internal.properties;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XMLPropertySource implements IPropertySource {
    private final Element element;

    public XMLPropertySource(INodeNotifier target) {
        this.element = (Element) target;
    }

    public Object getEditableValue() {
        return element;
    }

    /**
     * Only attributes already set on the element get descriptors, each a plain text one; WTP's
     * XMLPropertySource also lists attributes declared by the element's grammar and offers choice
     * lists for enumerated values.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        NamedNodeMap attrs = element.getAttributes();
        IPropertyDescriptor[] result = new IPropertyDescriptor[attrs.getLength()];
        for (int i = 0; i < result.length; i++) {
            String name = attrs.item(i).getNodeName();
            TextPropertyDescriptor d = new TextPropertyDescriptor(name, name);
            d.setCategory("attributes"); //$NON-NLS-1$
            result[i] = d;
        }
        return result;
    }

    public Object getPropertyValue(Object id) {
        return element.getAttribute(id.toString());
    }

    public boolean isPropertySet(Object id) {
        return element.hasAttribute(id.toString());
    }

    public void resetPropertyValue(Object id) {
        element.removeAttribute(id.toString());
    }

    public void setPropertyValue(Object id, Object value) {
        String v = value == null ? "" : value.toString(); //$NON-NLS-1$
        if (v.length() == 0) {
            element.removeAttribute(id.toString());
        } else if (!v.equals(element.getAttribute(id.toString()))) {
            element.setAttribute(id.toString(), v);
        }
    }
}
