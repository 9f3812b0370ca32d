// Stand-in for org.eclipse.draw2d.PuristicScrollPane (draw2d 3.6+, missing from the served draw2d 3.2):
// a scroll pane whose contents take the viewport's width and scroll vertically only.
package org.eclipse.draw2d;

public class PuristicScrollPane extends ScrollPane {
    public PuristicScrollPane() {
        setHorizontalScrollBarVisibility(NEVER);
        setVerticalScrollBarVisibility(AUTOMATIC);
    }

    @Override
    public void setViewport(Viewport vp) {
        super.setViewport(vp);
        if (vp != null) {
            vp.setContentsTracksWidth(true);
        }
    }
}
