// Stand-in for CMUtil of JSF Tools (org.eclipse.jst.jsf.core): content-model questions about an HTML
// element: its declaration in the grammar of its document (WTP's ModelQuery), and whether it may hold
// text (not the empty HTML elements: br, img, input, ...).
package org.eclipse.jst.jsf.core.internal.tld;

import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.w3c.dom.Element;

public final class CMUtil {
    private static final List<String> EMPTY = Arrays.asList("area", "base", "br", "col", "hr", "img", "input", "link", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
            "meta", "param"); //$NON-NLS-1$ //$NON-NLS-2$

    private CMUtil() {
    }

    /** The element's declaration, or null when its document has no known grammar or the grammar lacks it. */
    public static CMElementDeclaration getElementDeclaration(Element element) {
        ModelQuery query = ModelQueryUtil.getModelQuery(element.getOwnerDocument());
        return query == null ? null : query.getCMElementDeclaration(element);
    }

    public static boolean canHaveDirectTextChild(Element element) {
        return !EMPTY.contains(element.getNodeName().toLowerCase());
    }
}
