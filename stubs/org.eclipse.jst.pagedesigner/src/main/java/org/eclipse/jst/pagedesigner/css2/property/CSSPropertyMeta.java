// Stand-in for CSSPropertyMeta of JSF Tools' Web Page Editor: a property whose values are keywords.
package org.eclipse.jst.pagedesigner.css2.property;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSValue;

/**
 * Keeps one inherit flag and one initial value, returned whatever property name or style is asked,
 * and gives no HTML tag override by default.
 */
public abstract class CSSPropertyMeta implements ICSSPropertyMeta {
    private final boolean inherit;
    private final Object initial;

    public CSSPropertyMeta(boolean inherit, Object initialValue) {
        this.inherit = inherit;
        this.initial = initialValue;
    }

    public boolean isInherited() {
        return inherit;
    }

    public Object getInitialValue(String propertyName, ICSSStyle style) {
        return initial;
    }

    protected abstract String[] getKeywordValues();

    /** The keyword written (in any case), else NOT_SPECIFIED. */
    public Object calculateCSSValueResult(CSSValue value, String propertyName, ICSSStyle style) {
        String text = value.getCssText().trim();
        for (String k : getKeywordValues()) {
            if (k.equalsIgnoreCase(text)) {
                return k;
            }
        }
        return NOT_SPECIFIED;
    }

    public Object calculateHTMLAttributeOverride(Element element, String htmltag, String propertyName, ICSSStyle style) {
        return null;
    }
}
