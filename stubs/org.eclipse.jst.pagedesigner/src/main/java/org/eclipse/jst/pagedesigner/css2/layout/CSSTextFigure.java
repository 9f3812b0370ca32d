// Stand-in for the text figure of JSF Tools' Web Page Editor: a text node's text with collapsed white
// space, wrapped at word boundaries and drawn in its parent element's font and colour.
package org.eclipse.jst.pagedesigner.css2.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.font.CSSFont;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

public class CSSTextFigure extends Figure {
    private String text = ""; //$NON-NLS-1$

    public void setText(String data) {
        text = data == null ? "" : data.replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        revalidate();
        repaint();
    }

    public String getText() {
        return text;
    }

    private ICSSStyle style() {
        return getParent() instanceof CSSFigure ? ((CSSFigure) getParent()).getCSSStyle() : new AbstractStyle(null, null);
    }

    private Font font() {
        return new CSSFont(style()).getSwtFont();
    }

    private List<String> lines(int width) {
        List<String> lines = new ArrayList<String>();
        Font f = font();
        String line = ""; //$NON-NLS-1$
        for (String word : text.trim().split(" ")) { //$NON-NLS-1$
            String next = line.length() == 0 ? word : line + ' ' + word;
            if (width > 0 && line.length() > 0 && FigureUtilities.getTextWidth(next, f) > width) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        lines.add(line);
        if (text.startsWith(" ")) { //$NON-NLS-1$
            lines.set(0, ' ' + lines.get(0));
        }
        if (text.endsWith(" ")) { //$NON-NLS-1$
            lines.set(lines.size() - 1, lines.get(lines.size() - 1) + ' ');
        }
        return lines;
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        if (text.trim().length() == 0) {
            return new Dimension();
        }
        int w = 0;
        List<String> lines = lines(wHint);
        for (String l : lines) {
            w = Math.max(w, FigureUtilities.getTextWidth(l, font()));
        }
        return new Dimension(w, lines.size() * FigureUtilities.getFontMetrics(font()).getHeight());
    }

    @Override
    protected void paintFigure(Graphics g) {
        Object c = style().getColor();
        g.setFont(font());
        g.setForegroundColor(new Color(null, c instanceof RGB ? (RGB) c : new RGB(0, 0, 0)));
        int h = FigureUtilities.getFontMetrics(font()).getHeight();
        List<String> lines = lines(getBounds().width + 1);
        for (int i = 0; i < lines.size(); i++) {
            g.drawText(lines.get(i), getBounds().x, getBounds().y + i * h);
        }
    }
}
