package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.css2.style.S40AbstractStyle;

import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.w3c.dom.Element;

/**
 * Style for HTML tags, based on S40AbstractStyle.
 */
public class HTMLTagStyle extends S40AbstractStyle {

    /**
     * @param element
     * @param prefs
     */
    public HTMLTagStyle(Element element, PDPreferences prefs) {
        super(element, prefs);
    }

    /**
     * Returns the superclass value unchanged, so this behaves exactly like S40AbstractStyle.
     */
    @Override
    public Object getStyleProperty(String property) {
        return super.getStyleProperty(property);
    }

}
