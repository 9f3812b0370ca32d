// Stand-in for FlowPage of JSF Tools' Web Page Editor: the white page the document's figures flow in.
package org.eclipse.jst.pagedesigner.css2.layout;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.LayoutManager;

public class FlowPage extends CSSFigure {
    public FlowPage() {
        setOpaque(true);
        setBackgroundColor(ColorConstants.white);
    }

    @Override
    protected CSSLayout regetLayout(LayoutManager old) {
        return new CSSBlockFlowLayout(this);
    }
}
