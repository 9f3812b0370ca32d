/*
 * Lays out and paints an HTML fragment according to its CSS style. regetLayout picks the layout
 * from the display value unless a fixed layout was set, and paint skips the figure entirely for
 * display none. paintFigure draws, in order, the background colour over each flow fragment, the
 * background image tiled per background-repeat, the children through an ICSSPainter layout, and
 * finally the selection.
 */
package com.nokia.wt.designer.css2.layout;

import com.nokia.wt.designer.css2.property.BackgroundRepeatMeta;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSLayout;
import org.eclipse.jst.pagedesigner.css2.layout.FlowBox;
import org.eclipse.jst.pagedesigner.css2.layout.ICSSPainter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 
 * A general figure for representing a html fragment.
 * 
 * 
 */
public class S40CSSFigure extends CSSFigure {
	public S40CSSFigure(ICSSStyle cssstyle) {
		super(cssstyle);
	}

	public S40CSSFigure() {
		super();
	}
	
	/**
	 * When set, regetLayout returns it for every display value, so the layout no longer follows
	 * style changes; the field is assigned before regetLayout is called for that reason.
	 */
	private CSSLayout _fixedLayout;

	public void setFixedLayoutManager(CSSLayout layout) {
		_fixedLayout = layout;
		setLayoutManager(regetLayout(getLayoutManager()));
	}
	
	public void paint(Graphics graphics)
    {
       ICSSStyle style = getCSSStyle();
        if(style != null)
        {
            Object display = style.getDisplay();

            // super.paint also paints the children, so a hidden figure hides its whole subtree.
            if("none".equals(display))
            {
                // hidden figures paint nothing
                return;
            }
            super.paint(graphics);
        
        }else
        {
            super.paint(graphics);
        }
        
    }

	// for _fixedLayout, should not change.
	protected CSSLayout regetLayout(LayoutManager old) {
		if (_fixedLayout != null)
			return _fixedLayout;

		String display = getCSSStyle().getDisplay();
		// Order of choice: fixed layout, then S40CSSVoidLayout for none, then the display mapping,
		// and block flow when the mapping returns null.
		if ("none".equals(display)) {
		    return new S40CSSVoidLayout(this);
		}
		CSSLayout fmtType = S40DisplayToLayout.displayToLayout(this, display, old);
		if(fmtType != null) return fmtType;
			return new S40CSSBlockFlowLayout(this);
	}
	
	protected void paintFigure(Graphics g) {
		// first paint background color if any.
		boolean fillBackground = false;
		Color rgbColor = null;
		// The style may hold either an RGB or a Color; any other value, including null, leaves the
		// background unfilled.
		Object oval = getCSSStyle().getBackgroundColor();
		if (oval instanceof RGB) {
			RGB rgb = (RGB) oval;
			rgbColor = new Color(null, rgb);
			g.setBackgroundColor(rgbColor);
			fillBackground = true;
		} else if (oval instanceof Color) {
			g.setBackgroundColor((Color) oval);
			fillBackground = true;
		}
		if (fillBackground) {
			// Fills each FlowBox fragment rather than the whole bounds, so a figure split over
			// several lines is coloured only where its boxes are.
			List list = getFragmentsForRead();
			for (int i = 0, n = list.size(); i < n; i++) {
				Object obj = list.get(i);
				if (obj instanceof FlowBox) {
					FlowBox child = (FlowBox) obj;
					g.fillRectangle(child.getX(), child.getY(), child.getWidth(),
							child.getHeight());
				}
			}
		}
		// Only the Color created here from an RGB is disposed; a Color taken from the style is
		// left alone.
		if (rgbColor != null) {
			rgbColor.dispose();
		}
		g.restoreState();
		// then paint background image if any.
		oval = getCSSStyle().getStyleProperty("background-image");
		if (oval instanceof Image) {
			Object obj = getCSSStyle().getStyleProperty("background-repeat");
			g.setClip(bounds);
			Rectangle imageBounds = ((Image)oval).getBounds();
			// Any index other than 1, 2 or 3 falls to the default branch, which tiles in both
			// directions.
			final int repeat = BackgroundRepeatMeta.getIndexforValue(obj);
			int imageWidth = imageBounds.width;
			int imageHeight = imageBounds.height;
			int rectWidth = bounds.width;
			int rectHeight = bounds.height;
			int x = bounds.x;
			int y = bounds.y;
			switch (repeat) {
			default:
				// tile in both directions
				while (rectHeight > imageHeight) {
					// Full tiles are drawn while more than one image width remains, then the rest
					// is drawn cropped; e.g. width 250 with a 100-pixel image gives tiles at x and
					// x+100 and a 50-pixel strip at x+200, while width 200 draws its second full
					// tile through the remainder branch.
					while (rectWidth > imageWidth) {
						g.drawImage((Image) oval, imageBounds.x, imageBounds.y, imageWidth, imageHeight, x, y, imageWidth, imageHeight);
						rectWidth -= imageWidth;
						x += imageWidth;
						g.restoreState();
					}
					if (rectWidth > 0 && rectWidth <= imageWidth) {
						g.drawImage((Image) oval, imageBounds.x, imageBounds.y, rectWidth, imageHeight, x, y, rectWidth, imageHeight);
						g.restoreState();
					}
					// After each row, x and the remaining width reset to the bounds and y moves
					// down one image height; the final partial row uses the cropped height.
					x = bounds.x;
					y += imageHeight;
					rectHeight -= imageHeight;
					rectWidth = bounds.width;
				}
				if (rectHeight > 0 && rectHeight <= imageHeight) {
					while (rectWidth > imageWidth) {
						g.drawImage((Image)oval, imageBounds.x, imageBounds.y, imageWidth, rectHeight, x, y, imageWidth, rectHeight);
						rectWidth -= imageWidth;
						x += imageWidth;
						g.restoreState();
					}
					if (rectWidth > 0 && rectWidth <= imageWidth) {
						g.drawImage((Image) oval, imageBounds.x, imageBounds.y, rectWidth, rectHeight, x, y, rectWidth, rectHeight);
						g.restoreState();
					}
				}
				break;
			case 2:
				// tile vertically
				while (rectHeight > imageHeight) {
					g.drawImage((Image) oval, imageBounds.x, imageBounds.y, imageWidth, imageHeight, x, y, imageWidth, imageHeight);
					rectHeight -= imageHeight;
					y += imageHeight;
					g.restoreState();
				}
				if (rectHeight > 0 && rectHeight <= imageHeight) {
					g.drawImage((Image)oval, imageBounds.x, imageBounds.y, imageWidth, rectHeight, x, y, imageWidth, rectHeight);
					g.restoreState();
				}
				break;
			case 1:
				// tile horizontally
				while (rectWidth > imageWidth) {
					g.drawImage((Image) oval, imageBounds.x, imageBounds.y, imageWidth, imageHeight, x, y, imageWidth, imageHeight);
					rectWidth -= imageWidth;
					x += imageWidth;
					g.restoreState();
				}
				if (rectWidth > 0 && rectWidth <= imageWidth) {
					g.drawImage((Image) oval, imageBounds.x, imageBounds.y, rectWidth, imageHeight, x, y, rectWidth, imageHeight);
					g.restoreState();
				}
				break;
			case 3:
				// no repeat
				g.setClip(bounds);
                // The image is drawn once at natural size from the top-left corner of the bounds.
                g.drawImage((Image)oval, bounds.x, bounds.y);
                g.restoreState();
				break;
			}
		}

		// paint content of children.
		LayoutManager layoutMan = this.getLayoutManager();
		if (layoutMan instanceof ICSSPainter)
        {
            // With local coordinates the children are placed relative to the client area, so the
            // origin is moved by the bounds origin plus the left and top insets before the layout
            // paints, and restored afterwards.
            if (this.useLocalCoordinates())
            {
				// translate to children's coordinate
				g.translate(this.getBounds().x + this.getInsets().left,
						this.getBounds().y + this.getInsets().top);
				((ICSSPainter) layoutMan).paintFigure(g);
				g.restoreState();
			}
            else
            {
				((ICSSPainter) layoutMan).paintFigure(g);
			}
		}

		// Painted last so the selection shows over the background and the children.
		paintSelection(g);
	}
}
