/*
 * Checks two results of the designer's style engine on the test page. For font sizes, b has no
 * size of its own and comes out as 14, medium as 16, large as 21 and larger as 16. For
 * backgrounds, tile keeps repeat-x while tile2's non-keyword value reads back as repeat. tile is
 * then painted off-screen and sampled, showing that its red image repeats along x only.
 */
package com.nokia.wt.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.nokia.wt.designer.editor.DesignerEditor;

class S40RulesTest {

    @AfterEach
    void close() {
        Pages.page().closeAllEditors(false);
    }

    /**
     * The element's ICSSStyle adapter gives the computed style, font included.
     */
    private static ICSSStyle style(DesignerEditor editor, String id) {
        return (ICSSStyle) Pages.element(editor, id).getAdapterFor(ICSSStyle.class);
    }

    @Test
    void fontSizesFollowTheS40Base() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("fontSize", true));
        assertEquals(14, style(editor, "b").getCSSFont().getFontSize());
        assertEquals(16, style(editor, "medium").getCSSFont().getFontSize());
        assertEquals(21, style(editor, "large").getCSSFont().getFontSize());
        assertEquals(16, style(editor, "larger").getCSSFont().getFontSize());
    }

    @Test
    void backgroundImageTilesByBackgroundRepeat() throws Exception {
        DesignerEditor editor = Pages.open(Pages.project("repeat", true));
        assertEquals("repeat-x", style(editor, "tile").getStyleProperty("background-repeat"));
        assertEquals("repeat", style(editor, "tile2").getStyleProperty("background-repeat"));

        IFigure tile = Pages.part(editor, "tile").getFigure();
        Rectangle r = tile.getBounds();
        // Paints the tile's figure into an image exactly the size of its bounds.
        Image image = new Image(Display.getCurrent(), r.width, r.height);
        GC gc = new GC(image);
        SWTGraphics g = new SWTGraphics(gc);
        // Moving the origin by the figure's top-left corner makes image pixel 0,0 the tile's own
        // top-left corner.
        g.translate(-r.x, -r.y);
        tile.paint(g);
        g.dispose();
        gc.dispose();
        ImageData data = image.getImageData();
        image.dispose();
        RGB red = new RGB(255, 0, 0);
        // The tile is 30x20 and the image 10x10. repeat-x draws copies at x 0, 10 and 20, covering
        // rows 0 to 9 only. Pixel (25,5) therefore falls in the third copy and is red, while
        // (25,15) lies below the row of copies.
        assertEquals(red, data.palette.getRGB(data.getPixel(25, 5)));
        assertNotEquals(red, data.palette.getRGB(data.getPixel(25, 15)));
    }
}
