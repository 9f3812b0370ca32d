// Stand-in for ICSSSelectorItem of WTP's CSS model: a simple selector or a combinator.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSSelectorItem {
    String getString();
}
