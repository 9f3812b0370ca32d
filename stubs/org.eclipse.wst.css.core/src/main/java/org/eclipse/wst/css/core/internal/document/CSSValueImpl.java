// Stand-in for the CSS values of WTP's CSS model: a declared value as written, and the location of the
// file that declares it (to resolve url(...) against).
package org.eclipse.wst.css.core.internal.document;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSValue;

public class CSSValueImpl implements CSSValue {
    private final String text;
    private final String baseLocation;

    public CSSValueImpl(String text, String baseLocation) {
        this.text = text;
        this.baseLocation = baseLocation;
    }

    /** Workspace path of the .css or .html file the value is written in. */
    public String getBaseLocation() {
        return baseLocation;
    }

    public String getCssText() {
        return text;
    }

    public void setCssText(String cssText) {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "set the property instead"); //$NON-NLS-1$
    }

    public short getCssValueType() {
        return "inherit".equals(text) ? CSS_INHERIT : CSS_PRIMITIVE_VALUE; //$NON-NLS-1$
    }
}
