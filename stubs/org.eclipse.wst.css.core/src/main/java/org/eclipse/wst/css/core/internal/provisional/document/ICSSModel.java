// Stand-in for ICSSModel of WTP's CSS model: the model of a .css file (its text and parsed style sheet).
package org.eclipse.wst.css.core.internal.provisional.document;

import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface ICSSModel extends IStructuredModel {
    ICSSDocument getDocument();

    void addStyleListener(ICSSStyleListener listener);

    void removeStyleListener(ICSSStyleListener listener);
}
