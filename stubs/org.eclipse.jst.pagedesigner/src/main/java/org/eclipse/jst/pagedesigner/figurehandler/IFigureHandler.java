// Stand-in for IFigureHandler of JSF Tools' Web Page Editor: the figure drawn for a (result) node.
package org.eclipse.jst.pagedesigner.figurehandler;

import org.eclipse.draw2d.IFigure;

public interface IFigureHandler {
    IFigure getFigure();
}
