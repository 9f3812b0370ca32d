// Stand-in for ICSSDocument of WTP's CSS model: the root node, which knows its model.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSDocument extends ICSSNode {
    ICSSModel getModel();
}
