// Stand-in for BasicLabelToolTip of JSF Tools' Web Page Editor: a small tooltip-like label.
package org.eclipse.jst.pagedesigner.editpolicies;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.CompoundBorder;

public class BasicLabelToolTip extends Label {
    public BasicLabelToolTip(String text) {
        super(text);
        setOpaque(true);
        setBackgroundColor(ColorConstants.tooltipBackground);
        setForegroundColor(ColorConstants.tooltipForeground);
        setBorder(new CompoundBorder(new LineBorder(ColorConstants.gray, 1), new MarginBorder(2)));
    }
}
