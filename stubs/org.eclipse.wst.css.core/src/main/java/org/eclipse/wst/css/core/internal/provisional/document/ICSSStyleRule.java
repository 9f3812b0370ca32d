// Stand-in for ICSSStyleRule of WTP's CSS model: "selectors { declarations }".
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.css.CSSStyleRule;

public interface ICSSStyleRule extends ICSSNode, CSSStyleRule {
    ICSSSelectorList getSelectors();
}
