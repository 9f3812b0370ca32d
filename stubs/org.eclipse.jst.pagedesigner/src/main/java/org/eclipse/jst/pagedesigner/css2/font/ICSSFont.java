// Stand-in for ICSSFont of JSF Tools' Web Page Editor: the computed font of a style.
package org.eclipse.jst.pagedesigner.css2.font;

public interface ICSSFont {
    /** Size in pixels. */
    int getFontSize();
}
