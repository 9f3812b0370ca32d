package com.nokia.wt.designer.css2.layout;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.jst.pagedesigner.css2.layout.FlowPage;

/**
 * Flow page that always returns empty insets.
 */
public class S40FlowPage extends FlowPage {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.Figure#getInsets()
     */
    public Insets getInsets() {
        // Zero insets on every side, whatever border or padding the page has; a new object is
        // returned on each call.
        return new Insets(0);
    }
}
