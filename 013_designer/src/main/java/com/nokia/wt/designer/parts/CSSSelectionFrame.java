/*
 * Builds the settings frame figure once, in the constructor: a stacked panel with a title, one
 * ResolutionBarFigure per ScreenResolution value in declaration order, a status label and a row
 * holding Apply and Close. Both buttons send their actions to the same edit part, which reads each
 * button's ButtonUserData type to tell them apart. The getters let that edit part change the
 * status text and reach the rows and buttons.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Messages;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The settings frame drawn over the phone: one row per screen resolution (its CSS file and a Browse
 * button), a status line, and Apply (type 4) and Close (type 5) buttons handled by the edit part.
 */
public class CSSSelectionFrame extends InternalFrame {

    private final Figure resContentFigure = new Figure();
    private final Label statusLabel = new Label(""); //$NON-NLS-1$
    private final Button applyBtn = new Button(Messages.SettingsApply);
    private final Button closeBtn = new Button(Messages.SettingsClose);

    public CSSSelectionFrame(DesignerEditPart designerEditPart) {
        // Bounds are fixed at 510 by 190 pixels at (10, 60) rather than computed from the content,
        // so more resolutions need a larger height here.
        setBounds(new Rectangle(10, 60, 510, 190));
        setBackgroundColor(ColorConstants.white);
        setBorder(new LineBorder(ColorConstants.gray, 1));

        Figure panel = new Figure();
        ToolbarLayout layout = new ToolbarLayout();
        layout.setSpacing(6);
        panel.setLayoutManager(layout);
        panel.setBorder(new MarginBorder(8));
        panel.add(new Label(Messages.SettingsTitle));

        ToolbarLayout rows = new ToolbarLayout();
        rows.setSpacing(4);
        resContentFigure.setLayoutManager(rows);
        // Rows follow ScreenResolution.values() order, the same order DStyleSheetManager uses when
        // it indexes its entries by ordinal.
        for (ScreenResolution sr : ScreenResolution.values()) {
            resContentFigure.add(new ResolutionBarFigure(sr, designerEditPart));
        }
        panel.add(resContentFigure);
        panel.add(statusLabel);

        Figure buttons = new Figure();
        buttons.setLayoutManager(new FlowLayout());
        // Types 4 and 5 are the apply and close codes of ButtonUserData; since one listener serves
        // both buttons, the type is its only way to tell them apart.
        applyBtn.getModel().setUserData(new ButtonUserData(4));
        applyBtn.addActionListener(designerEditPart);
        closeBtn.getModel().setUserData(new ButtonUserData(5));
        closeBtn.addActionListener(designerEditPart);
        buttons.add(applyBtn);
        buttons.add(closeBtn);
        panel.add(buttons);
        add(panel);
    }

    public Label getStatusLabel() {
        return statusLabel;
    }

    /**
     * @return the figure holding one ResolutionBarFigure per screen resolution
     */
    public Figure getResContentFigure() {
        return resContentFigure;
    }

    public Button getApplyBtn() {
        return applyBtn;
    }

    public Button getCloseBtn() {
        return closeBtn;
    }
}
