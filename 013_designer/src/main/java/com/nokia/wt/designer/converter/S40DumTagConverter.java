package com.nokia.wt.designer.converter;

import org.eclipse.jst.pagedesigner.converter.DumTagConverter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Remove all meaningless children so that they do not introduce meaningless
 * nested canvas.
 * 
 * 
 */
public class S40DumTagConverter extends DumTagConverter {
    /**
     * The border decorator flag is set after base construction.
     */
    public S40DumTagConverter(Element host, boolean bNeedBorder) {
        this(host);
        this.setNeedBorderDecorator(bNeedBorder);
    }
    
    public S40DumTagConverter(Element host) {
        super(host);
    }

    /**
     * Only element, text and CDATA nodes can be kept; comments, processing instructions and every
     * other node type are ignored.
     */
    protected boolean shouldIgnore(Node node) {
		switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            break;
        default:
            return true;
        }
        
      // ignore the head, script, link and style elements
		{
			String tagname = node.getNodeName();
			
			// Names are compared case-insensitively, so "HEAD" or "Script" are ignored too.
			if ("head".equalsIgnoreCase(tagname)
					|| "script".equalsIgnoreCase(tagname)
					|| "link".equalsIgnoreCase(tagname)
					|| "style".equalsIgnoreCase(tagname)
					) {
				return true;
			}
		}
		return false;
	}
}
