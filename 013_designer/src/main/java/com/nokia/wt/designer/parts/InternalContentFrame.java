/*
 * Frame whose position and size come from a screen resolution, falling back to FT when none is
 * given, so the content area matches the chosen screen.
 */
package com.nokia.wt.designer.parts;

import org.eclipse.draw2d.geometry.Rectangle;

public class InternalContentFrame extends InternalFrame {
    public void updateBoundsforResolution(ScreenResolution sr) {
        if (sr == null) {
            sr = ScreenResolution.FT;
        }
        int width = sr.getWidth();
        int height = sr.getHeight();
        this.setBounds(new Rectangle(sr.getX(), sr.getY(), width, height));
    }
}
