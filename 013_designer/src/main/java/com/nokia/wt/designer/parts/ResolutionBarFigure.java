/*
 * Draws one row of the CSS settings panel for a single resolution: the resolution's name, a
 * bordered box showing the chosen CSS path, and a Browse button. The edit part reads and recolors
 * these parts through the getters. It stores the resolution and path in the Browse button's user
 * data.
 */
package com.nokia.wt.designer.parts;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class ResolutionBarFigure extends Figure {
    /**
     * One font shared by all bars. It is created when the class loads, on the display of the
     * thread that loads it.
     */
    private static final Font defaultFont = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);

    ScreenResolution sr;
    Label cssFileLabel;
    Label resLabel;
    Button browsebtn;

    /**
     * @return the sr
     */
    public ScreenResolution getScreenResolution() {
        return sr;
    }

    /**
     * @return the resLabel
     */
    public Label getResLabel() {
        return resLabel;
    }

    /**
     * @return the cssFileLabel
     */
    public Label getCssFileLabel() {
        return cssFileLabel;
    }

    /**
     * @return the browsebtn
     */
    public Button getBrowsebtn() {
        return browsebtn;
    }

    /**
     * @param sr
     * @param designerEditPart
     */
    public ResolutionBarFigure(ScreenResolution sr, DesignerEditPart designerEditPart) {
        this.sr = sr;

        // Three columns of unequal width, one for each part added below.
        this.setLayoutManager(new GridLayout(3, false));

        resLabel = new Label(sr.toString());
        resLabel.setForegroundColor(ColorConstants.black);
        this.add(resLabel);

        Figure textFigure = new Figure();
        textFigure.setBounds(new Rectangle(0, 0, 335, 22));
        textFigure.setBorder(new LineBorder(new Color(null, 160, 160, 160), 1));
        cssFileLabel = new Label("");
        cssFileLabel.setForegroundColor(ColorConstants.blue);
        cssFileLabel.setFont(defaultFont);
        cssFileLabel.setSize(330, 22);
        textFigure.add(cssFileLabel);
        this.add(textFigure);

        browsebtn = new Button("Browse...");
        browsebtn.setForegroundColor(ColorConstants.black);
        // The button reports to the edit part, but its type-3 user data is attached only later, by
        // initCSSFrame.
        browsebtn.addActionListener(designerEditPart);
        this.add(browsebtn);
    }

}
