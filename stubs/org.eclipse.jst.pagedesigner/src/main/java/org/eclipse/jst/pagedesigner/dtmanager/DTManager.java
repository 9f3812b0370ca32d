// Stand-in for DTManager of JSF Tools' Web Page Editor: finds the tag converter of an element. The
// stand-in knows no tag libraries, so every element gets the plain converter.
package org.eclipse.jst.pagedesigner.dtmanager;

import org.eclipse.jst.pagedesigner.converter.DumTagConverter;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;

public class DTManager {
    private static final DTManager INSTANCE = new DTManager();

    public static DTManager getInstance() {
        return INSTANCE;
    }

    public ITagConverter getTagConverter(Element element, int mode, IDOMDocument targetDocument) {
        ITagConverter c = new DumTagConverter(element);
        c.convertRefresh(null);
        return c;
    }
}
