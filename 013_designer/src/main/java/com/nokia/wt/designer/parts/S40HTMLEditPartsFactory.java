/*
 * Picks the edit part class by DOM node type. Documents, elements, and text or CDATA nodes get the
 * S40 parts, and other node types go to the superclass. A DesignerModel model gets a
 * DesignerEditPart. Node parts receive the design destination document before their model is set.
 */
package com.nokia.wt.designer.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.jst.pagedesigner.parts.HTMLEditPartsFactory;
import org.eclipse.jst.pagedesigner.parts.NodeEditPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Node;

public class S40HTMLEditPartsFactory extends HTMLEditPartsFactory
{
    private IDOMDocument _destDocument = null;
    public S40HTMLEditPartsFactory(IDOMDocument destDoc)
    {
        super(destDoc);
        _destDocument = destDoc;
    }
    public EditPart createEditPart(EditPart context, Object model)
    {
        Object o = null;
        
        if (model instanceof Node)
        {
            Node node = (Node)model;
            
            if (node.getNodeType() == Node.DOCUMENT_NODE)
            {
                o = new S40DocumentEditPart();
                
            }
            else if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                o = new S40ElementEditPart();
            }
            else if (node.getNodeType() == Node.TEXT_NODE
                    || node.getNodeType() == Node.CDATA_SECTION_NODE){
                o = new S40TextEditPart();
            }
            else
                o = super.createEditPart(context, model);
        }
        
        // Checked after the Node branch, so a DesignerModel wins even if it is also a Node.
        if (model instanceof DesignerModel)
            o = new DesignerEditPart();
        if (o != null && o instanceof NodeEditPart)
        {
            ((NodeEditPart)o).setDestDocumentForDesign(_destDocument);        
        }
        ((EditPart) o).setModel(model);
        return (EditPart) o;
    

}
}
