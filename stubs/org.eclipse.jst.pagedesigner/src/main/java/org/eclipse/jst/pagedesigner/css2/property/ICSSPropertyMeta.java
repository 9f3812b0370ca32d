// Stand-in for ICSSPropertyMeta of JSF Tools' Web Page Editor: how one CSS property is computed.
package org.eclipse.jst.pagedesigner.css2.property;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSValue;

public interface ICSSPropertyMeta {
    /** The computed value of a property that is not declared and has no initial value. */
    String NOT_SPECIFIED = "not-specified"; //$NON-NLS-1$

    boolean isInherited();

    Object getInitialValue(String propertyName, ICSSStyle style);

    /** The computed value of a declared value. */
    Object calculateCSSValueResult(CSSValue value, String propertyName, ICSSStyle style);

    /** A value the element's tag or attributes give when nothing is declared, or null. */
    Object calculateHTMLAttributeOverride(Element element, String htmltag, String propertyName, ICSSStyle style);
}
