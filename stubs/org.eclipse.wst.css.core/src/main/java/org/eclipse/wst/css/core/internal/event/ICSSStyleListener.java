// Stand-in for ICSSStyleListener of WTP's CSS model: told when a style sheet model changed.
package org.eclipse.wst.css.core.internal.event;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;

public interface ICSSStyleListener {
    /** The model's rules or declarations changed (srcModel may be null: no sheet applies any more). */
    void styleUpdate(ICSSModel srcModel);
}
