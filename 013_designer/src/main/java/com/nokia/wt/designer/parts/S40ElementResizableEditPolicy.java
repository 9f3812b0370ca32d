/*
 * Resize policy that writes a new size as an inline width/height style and shows a size tooltip
 * while a resize is in progress. Each resize feedback event removes the previous tooltip and
 * builds a new one; erasing feedback removes it. The array field carries those feedback figures
 * between calls.
 */
package com.nokia.wt.designer.parts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.editpolicies.AbsolutePointLocator;
import org.eclipse.jst.pagedesigner.editpolicies.BasicLabelToolTip;
import org.eclipse.jst.pagedesigner.editpolicies.ElementResizableEditPolicy;
import org.eclipse.jst.pagedesigner.parts.NodeEditPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class S40ElementResizableEditPolicy extends ElementResizableEditPolicy implements EditPolicy
{
    /**
     * Figures added to the feedback layer by the last showResizeFeedback; null when none are
     * shown.
     */
    private IFigure[] _resizeFeedbackFigure;
    /**
     * Set before each resize feedback; it is false while the host part is being dragged, and then
     * no size label is created.
     */
    private boolean _showResizeLabelFeedback = true;
    /**
     * Passed to the locator as the y offset from the pointer location.
     */
    private static final int TOOLTIP_VERTICAL_OFFSET = 25;
    
    /**
     * Only positive dimensions are written. Example: width 120, height 0 gives {width: "120px"}.
     * If neither dimension is positive, null is returned and no command results.
     */
    protected Command getResizeCommand(IDOMElement element, int width, int height)
    {
        final Map map = new HashMap();
        if(width > 0){
            map.put("width", width + "px");
        }
        if(height > 0){
            map.put("height", height + "px");
        }
        
        if (!map.isEmpty())
        {
            return new S40ChangeStyleCommand(element, map);
        }
        
        return null;
    }
    
     /**
      * Old size labels are removed before new ones are made, so at most one label is shown during
      * a resize.
      */
     public void showSourceFeedback(Request request)
        {
            if (RequestConstants.REQ_RESIZE.equals(request.getType()))
            {
                super.showSourceFeedback(request);
                
                if (_resizeFeedbackFigure != null)
                {
                    for (int i = 0; i < _resizeFeedbackFigure.length; i++)
                    {
                        removeFeedback(_resizeFeedbackFigure[i]);
                    }
                    _resizeFeedbackFigure = null;
                }

                // A resize request must be a ChangeBoundsRequest, or the assertion fails; the host
                // must also be a NodeEditPart for the cast below.
                Assert.isTrue(request instanceof ChangeBoundsRequest);
                _showResizeLabelFeedback = !((NodeEditPart) getHost()).isDragActive();
                
                _resizeFeedbackFigure = showResizeFeedback((ChangeBoundsRequest) request);
            }
            else
            {
                super.showSourceFeedback(request);
            }
        }
        
        /**
         * @see org.eclipse.gef.EditPolicy#eraseSourceFeedback(org.eclipse.gef.Request)
         */
        public void eraseSourceFeedback(Request request)
        {
            if (RequestConstants.REQ_RESIZE.equals(request.getType()))
            {
                super.eraseSourceFeedback(request);
                if (_resizeFeedbackFigure != null)
                {
                    for (int i = 0; i < _resizeFeedbackFigure.length; i++)
                    {
                        removeFeedback(_resizeFeedbackFigure[i]);
                    }
                    _resizeFeedbackFigure = null;
                }
            }
            else
            {
                super.eraseSourceFeedback(request);
            }
        }
        
        /**
         * Creates a size label as resize feedback.
         */
        private IFigure[] showResizeFeedback(ChangeBoundsRequest request)
        {
         
            // The label size is the last fragment's bounds plus the request's size delta. Example:
            // last fragment 100x20 with delta (+30,+5) shows "width: 130px; height: 25px". The
            // returned array holds the label, or is empty when no label is shown.
            final IFigure figure = getHostFigure();
            
            Rectangle[] rects;
            if (figure instanceof CSSFigure)
            {
                rects = ((CSSFigure) figure).getFragmentsBounds();
            }
            else
            {
                rects = new Rectangle[]{ figure.getBounds() };
            }
            
            int figureSize = 0;
            if (_showResizeLabelFeedback)
                figureSize++;
            // These stay -1 if the figure reports no fragments, and the delta is then added to -1.
            int newWidth = -1;
            int newHeight = -1;
            // first compute label size
            for (int i = 0; i < rects.length; i++)
            {
                Rectangle r = rects[i].getCopy();
                newWidth = r.width;
                newHeight = r.height;
                // use the last bounds as the size.
            }
            
            IFigure[] figures = new IFigure[figureSize];
            if (_showResizeLabelFeedback)
            {
                newHeight += request.getSizeDelta().height;
                newWidth += request.getSizeDelta().width;
                
                BasicLabelToolTip label = new BasicLabelToolTip(
                        "width: " + newWidth + "px; height: " + newHeight + "px");
                addFeedback(label);
                AbsolutePointLocator locator = AbsolutePointLocator.getInstance();
                locator.setReferencePoint(request.getLocation(), 0, TOOLTIP_VERTICAL_OFFSET);
                locator.setIntersectFigure(getFeedbackLayer());
                locator.relocate(label);
                figures[0] = label;
            }
            return figures;
        }
}
