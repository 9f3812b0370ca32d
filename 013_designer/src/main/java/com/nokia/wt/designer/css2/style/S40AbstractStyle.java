package com.nokia.wt.designer.css2.style;

import com.nokia.wt.designer.css2.S40CSSUtil;
import com.nokia.wt.designer.css2.property.S40CSSMetaRegistry;

import java.util.List;

import org.eclipse.jst.pagedesigner.css2.property.ICSSPropertyMeta;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.w3c.dom.Element;

/**
 * Computed style of an element of an S40 page: the S40 property rules (S40CSSMetaRegistry) and the
 * style sheet of the page's current screen resolution.
 */
public class S40AbstractStyle extends AbstractStyle {

    private final Element element;

    public S40AbstractStyle(Element element, PDPreferences prefs) {
        super(element, prefs);
        this.element = element;
    }

    protected ICSSPropertyMeta getPropertyMeta(String name) {
        return S40CSSMetaRegistry.getInstance().getMeta(name);
    }

    protected List getStyleSheets() {
        return S40CSSUtil.getStyleSheets(element);
    }

    public Object getStyleProperty(String property) {
        return super.getStyleProperty(property);
    }
}
