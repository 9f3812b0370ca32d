package com.nokia.wt.designer.parts;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleRule;

/**
 * A style rule with the selector (".class" or "#id") it was matched by, for the console log.
 */
class CSSRuleWrap {

    ICSSStyleRule cssRule;
    String selectorName;

    CSSRuleWrap(String selectorName, ICSSStyleRule cssRule) {
        this.selectorName = selectorName;
        this.cssRule = cssRule;
    }

    void clear() {
        cssRule = null;
        selectorName = null;
    }
}
