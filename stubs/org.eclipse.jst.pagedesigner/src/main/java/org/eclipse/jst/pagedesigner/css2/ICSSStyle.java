// Stand-in for ICSSStyle of JSF Tools' Web Page Editor: the computed CSS style of an element.
package org.eclipse.jst.pagedesigner.css2;

import org.eclipse.jst.pagedesigner.css2.font.ICSSFont;

public interface ICSSStyle {
    /** The computed value: a Length, a keyword String, an RGB, an Integer (font-weight), an Image (background-image) or NOT_SPECIFIED. */
    Object getStyleProperty(String property);

    String getDisplay();

    Object getBackgroundColor();

    Object getColor();

    ICSSFont getCSSFont();

    ICSSStyle getParentStyle();

    /** Forgets the computed values, so they are computed again from the current declarations. */
    void reset();
}
