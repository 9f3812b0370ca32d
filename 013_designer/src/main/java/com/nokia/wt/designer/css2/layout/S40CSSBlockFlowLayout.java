package com.nokia.wt.designer.css2.layout;

import org.eclipse.jst.pagedesigner.css2.layout.CSSBlockFlowLayout;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;

/**
 * Block flow for S40 pages. It is a block of its own lines; S40DisplayToLayout overrides
 * isInlineBlock for "inline-block".
 */
public class S40CSSBlockFlowLayout extends CSSBlockFlowLayout {

    public S40CSSBlockFlowLayout(CSSFigure figure) {
        super(figure);
    }

    public boolean isInlineBlock() {
        return false;
    }
}
