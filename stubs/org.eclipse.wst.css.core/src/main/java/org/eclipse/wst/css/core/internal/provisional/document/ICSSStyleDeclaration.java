// Stand-in for ICSSStyleDeclaration of WTP's CSS model: the declarations of a rule or of a style attribute.
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.css.CSSStyleDeclaration;

public interface ICSSStyleDeclaration extends ICSSNode, CSSStyleDeclaration {
    ICSSStyleDeclItem getDeclItemNode(String propertyName);
}
