// Stand-in for ICSSStyleSheet of WTP's CSS model: the document of a .css file.
package org.eclipse.wst.css.core.internal.provisional.document;

import org.w3c.dom.css.CSSStyleSheet;

public interface ICSSStyleSheet extends ICSSDocument, CSSStyleSheet {
}
