// Stand-in for HTMLEditPartsFactory of JSF Tools' Web Page Editor: the edit part for each kind of model.
package org.eclipse.jst.pagedesigner.parts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Node;

public class HTMLEditPartsFactory implements EditPartFactory {
    private final IDOMDocument destDocument;

    public HTMLEditPartsFactory(IDOMDocument destDocument) {
        this.destDocument = destDocument;
    }

    /** Document, element and text nodes get their parts; anything else (converted non-visual elements) a non-visual part. */
    public EditPart createEditPart(EditPart context, Object model) {
        short type = model instanceof Node ? ((Node) model).getNodeType() : -1;
        NodeEditPart part = type == Node.DOCUMENT_NODE ? new DocumentEditPart() : type == Node.ELEMENT_NODE ? new ElementEditPart()
                : type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE ? new TextEditPart() : new NonVisualComponentEditPart();
        part.setDestDocumentForDesign(destDocument);
        part.setModel(model);
        return part;
    }
}
