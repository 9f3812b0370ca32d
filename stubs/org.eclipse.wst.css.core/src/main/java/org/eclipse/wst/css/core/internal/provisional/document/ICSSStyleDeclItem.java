// Stand-in for ICSSStyleDeclItem of WTP's CSS model: one "property: value" with its offsets.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSStyleDeclItem extends ICSSNode {
    String getPropertyName();
}
