// Stand-in for HiddenProvider of JSF Tools' Web Page Editor: draws a non-visual element as its icon and
// a label.
package org.eclipse.jst.pagedesigner.css2.widget;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.jst.pagedesigner.parts.ElementEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Measures the label in the system font beside an optional icon, and paints both inside a gray
 * frame; a 16x16 icon with 30x14 text gives 52x18.
 */
public class HiddenProvider implements ICSSWidgetProvider {
    private final Image image;
    private final ICSSStyle style = new AbstractStyle(null, null);
    private String label = ""; //$NON-NLS-1$

    public HiddenProvider(Image image, ElementEditPart part) {
        this.image = image;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label; //$NON-NLS-1$
    }

    public ICSSStyle getCSSStyle() {
        return style;
    }

    public Dimension getPreferredDimension(int width, int height) {
        Dimension t = FigureUtilities.getTextExtents(label, Display.getCurrent().getSystemFont());
        int iw = image == null ? 0 : image.getBounds().width + 2;
        return new Dimension(iw + t.width + 4, Math.max(t.height, image == null ? 0 : image.getBounds().height) + 2);
    }

    public void paintFigure(Graphics g, Rectangle rect) {
        int x = rect.x + 1;
        if (image != null) {
            g.drawImage(image, x, rect.y + 1);
            x += image.getBounds().width + 2;
        }
        g.setForegroundColor(ColorConstants.gray);
        g.drawText(label, x, rect.y + 1);
        g.drawRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);
    }
}
