// Stand-in for ICSSSelectorList of WTP's CSS model: the comma-separated selectors of a rule.
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.Element;

public interface ICSSSelectorList {
    int getLength();

    ICSSSelector getSelector(int index);

    /** True when one of the selectors matches the element (pseudo: the pseudo-class in effect, or null). */
    boolean match(Element element, String pseudoName);
}
