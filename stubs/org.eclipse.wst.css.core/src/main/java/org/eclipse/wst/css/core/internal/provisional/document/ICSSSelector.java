// Stand-in for ICSSSelector of WTP's CSS model: simple selectors joined by combinators, in source order.
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.Element;

public interface ICSSSelector {
    int getLength();

    ICSSSelectorItem getItem(int index);

    /** ids * 10000 + (classes, attributes, pseudo-classes) * 100 + element names. */
    int getSpecificity();

    boolean match(Element element, String pseudoName);
}
