// Stand-in for WTP XML's IDOMAttr: an attribute of a model element, with the range of its name.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Attr;

public interface IDOMAttr extends IDOMNode, Attr {

	/** True for an attribute without a namespace prefix. */
	boolean isGlobalAttr();

	int getNameRegionStartOffset();

	int getNameRegionEndOffset();
}
