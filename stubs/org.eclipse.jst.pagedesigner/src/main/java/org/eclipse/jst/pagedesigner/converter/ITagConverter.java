// Stand-in for ITagConverter of JSF Tools' Web Page Editor: turns a source element into the element the
// designer draws (its "result") and says which children are drawn where.
package org.eclipse.jst.pagedesigner.converter;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface ITagConverter {
    void convertRefresh(Object context);

    Element getHostElement();

    Element getResultElement();

    /** The child nodes that get edit parts of their own, in order. */
    List getChildModeList();

    List getNonVisualChildren();

    ConvertPosition getChildVisualPosition(Node child);

    boolean isVisualByHTML();

    boolean isWidget();

    Image getVisualImage();

    void dispose();
}
