/*
 * Builds the preview figure: a background image frame, a toolbar of resolution buttons plus
 * Settings, and a scrolling content frame. They are added in that order, so the background is
 * child 0 and later frames paint over it. The CSS settings frame is created and filled by the edit
 * part in every case, but it is added on top only when showSettings is true.
 * updateContentforResolution resizes the content frame and swaps the background image when a
 * resolution is picked.
 */
package com.nokia.wt.designer.parts;

import java.util.List;

import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.PuristicScrollPane;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;

class DesignerFigure extends Figure {

    /**
     * Kept while not shown, so the edit part can add and remove this same instance repeatedly.
     */
    private CSSSelectionFrame cssFrame;

    /**
     * @param designerEditPart
     * @param showSettings
     */
    public DesignerFigure(DesignerEditPart designerEditPart, boolean showSettings) {
        InternalFrame bgFrame = this.getBGFrame(ScreenResolution.FT);
        this.add(bgFrame);
        InternalFrame toolbarFrame = this.getToolbarFrame(designerEditPart);
        this.add(toolbarFrame);
        InternalFrame contentFrame = this.getContentFrame(ScreenResolution.FT);
        this.add(contentFrame);
        // Must run before initCSSFrame below, which fills this.cssFrame.
        this.initCSSSelectionFrame(designerEditPart);

        // Initialize the CSS frame (populate values)
        designerEditPart.initCSSFrame(this.cssFrame);
        if (showSettings) {
            this.add(this.cssFrame);
        }
    }

    /**
     * @param designerEditPart
     */
    private void initCSSSelectionFrame(DesignerEditPart designerEditPart) {
        this.cssFrame = new CSSSelectionFrame(designerEditPart);
    }

    /**
     * @return the CSS selection frame
     */
    public CSSSelectionFrame getCSSSelectionFrame() {
        return this.cssFrame;
    }

    /**
     * @return the background frame showing the image for the given resolution
     */
    private InternalFrame getBGFrame(ScreenResolution sr) {
        InternalFrame frame = new InternalFrame();
        // Fixed bounds, independent of resolution; only its image changes later.
        frame.setBounds(new Rectangle(10, 60, 400, 800));

        Figure bgFigure = new Figure();

        bgFigure.setLayoutManager(new GridLayout(1, true));
        bgFigure.add(new ImageFigure(sr.getImage()));

        frame.add(bgFigure);
        return frame;
    }

    private InternalFrame getContentFrame(ScreenResolution sr) {
        InternalContentFrame frame = new InternalContentFrame();
        frame.updateBoundsforResolution(sr);

        PuristicScrollPane scrollpane = new PuristicScrollPane();
        // Viewport(true) scrolls by translating coordinates. The document figure becomes this
        // pane's contents later, in DesignerEditPart.addChildVisual.
        scrollpane.setViewport(new Viewport(true));
        frame.add(scrollpane);
        return frame;
    }

    private InternalFrame getToolbarFrame(DesignerEditPart designerEditPart) {
        InternalFrame frame = new InternalFrame();
        frame.setBounds(new Rectangle(30, 20, 274, 40));

        Figure toolbar = new Figure();
        // One equal-width column per resolution plus one for Settings, so three resolutions give
        // four columns.
        int size = ScreenResolution.values().length + 1;

        toolbar.setLayoutManager(new GridLayout(size, true));

        for (ScreenResolution sr : ScreenResolution.values()) {
            // The label is width x height: a width of 240 and a height of 320 give 240x320.
            String text = sr.getWidth() + "x" + sr.getHeight();

            Button btn = new Button(text);
            toolbar.add(btn);
            // Type 1 with the resolution at index 0 is what resolutionChangeRoutine reads.
            ButtonUserData bud = new ButtonUserData(1);
            bud.setUserData(sr);
            btn.getModel().setUserData(bud);
            btn.addActionListener(designerEditPart);
        }

        Button btn = new Button("Settings");
        toolbar.add(btn);
        // Type 2 opens the settings panel and carries no data.
        ButtonUserData bud = new ButtonUserData(2);
        btn.getModel().setUserData(bud);
        btn.addActionListener(designerEditPart);

        frame.add(toolbar);

        return frame;
    }

    /**
     * @param sr
     */
    public void updateContentforResolution(ScreenResolution sr) {
        List children = this.getChildren();
        int size = children.size();
        // Update the Content frame
        for (int iCtr = size - 1; iCtr >= 0; iCtr--) {
            InternalFrame frame = (InternalFrame) children.get(iCtr);
            if (frame instanceof InternalContentFrame) {
                ((InternalContentFrame) frame).updateBoundsforResolution(sr);
                break;
            }
        }

        // Set the BG Image.
        InternalFrame iframe = (InternalFrame) children.get(0);
        // Depends on the layout getBGFrame builds. The background frame is child 0, the grid
        // figure is its first child, and the image figure is the grid's first child.
        Figure bgFigure = (Figure) iframe.getChildren().get(0);
        ImageFigure figure = (ImageFigure) bgFigure.getChildren().get(0);
        figure.setImage(sr.getImage());
        this.invalidateTree();
        this.validate();
    }
}
