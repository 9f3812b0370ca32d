// Stand-in for CSSInlineFlowLayout of JSF Tools' Web Page Editor: an inline element, laid out as one box
// in its parent's line that is as wide as its content.
package org.eclipse.jst.pagedesigner.css2.layout;

public class CSSInlineFlowLayout extends CSSBlockFlowLayout {
    public CSSInlineFlowLayout(CSSFigure figure) {
        super(figure);
    }

    @Override
    public boolean isInline() {
        return true;
    }
}
