// Stand-in for ICSSNode of WTP's CSS model (org.eclipse.wst.css.core): a node of a parsed style sheet
// with its source offsets.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSNode {
    ICSSDocument getOwnerDocument();

    int getStartOffset();

    int getEndOffset();
}
