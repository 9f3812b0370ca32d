// Stand-in for ElementEditFactoryRegistry of JSF Tools' Web Page Editor: the tag-specific editing support
// registered for an element. The stand-in registers none, so HTML elements get the default behaviour.
package org.eclipse.jst.pagedesigner.elementedit;

import org.w3c.dom.Element;

public class ElementEditFactoryRegistry {
    private static final ElementEditFactoryRegistry INSTANCE = new ElementEditFactoryRegistry();

    public static ElementEditFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public IElementEdit createElementEdit(Element element) {
        return null;
    }
}
