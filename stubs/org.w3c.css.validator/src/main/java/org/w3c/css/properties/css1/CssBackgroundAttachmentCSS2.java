// Stand-in for org.w3c.css.properties.css1.CssBackgroundAttachmentCSS2 of the W3C CSS validator (its package
// before the 2010 move).
package org.w3c.css.properties.css1;

import org.w3c.css.values.CssValue;

public class CssBackgroundAttachmentCSS2 extends CssProperty {

	public CssBackgroundAttachmentCSS2(CssValue value) {
		super("background-attachment", value); //$NON-NLS-1$
	}
}
