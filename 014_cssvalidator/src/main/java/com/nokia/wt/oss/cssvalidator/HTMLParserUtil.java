package com.nokia.wt.oss.cssvalidator;

import com.nokia.css.util.NWTApplContext;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HTML parsing utility functions
 *
 */
public final class HTMLParserUtil {

	/**
	 * Get IDOMModel for a HTML file to perform DOM operations
	 * 
	 * @param sourceIndexHtmlFilePath
	 * @return the DOM model opened for read, or <code>null</code> if the file is not a HTML file
	 */
	public static IDOMModel getDOMModelforHTML (IPath sourceIndexHtmlFilePath) {
		// Each successful connect raises the buffer's reference count, so every path after it must
		// disconnect once.
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		try {
			manager.connect (sourceIndexHtmlFilePath, LocationKind.LOCATION, null);
		} catch (CoreException e1) {
			Activator.log(e1);
			// abort
			return null;
		}
		ITextFileBuffer iTextFileBuffer = manager.getTextFileBuffer(sourceIndexHtmlFilePath, LocationKind.LOCATION);
		IDocument document = iTextFileBuffer.getDocument();

		/*
		 * If a file buffer has been successfully connected, it's document can
		 * be cast to a structured document otherwise, the input was is not a
		 * structured source file the structured model is then retrieved for
		 * that document.
		 */
		IModelManager modelManager = StructuredModelManager.getModelManager();

		IStructuredModel model = null;
		if (document instanceof IStructuredDocument) {
			// A read reference is taken here, and releaseFromRead must balance it.
			model = modelManager.getModelForRead((IStructuredDocument) document);
		} 

		// No structured model, so disconnect here to balance the connect above.
		if(model==null){
			disconnectFromFile(sourceIndexHtmlFilePath);
			return null;
		}

		if (model instanceof IDOMModel) {
			// The caller owns both the read reference and the buffer connection. It must release
			// the model and disconnect the path.
			return (IDOMModel) model;
		} else {
			// not a HTML file
			model.releaseFromRead(); // do not forget this
			disconnectFromFile(sourceIndexHtmlFilePath);
			return null;
		}
	}

	/**
	 * Disconnect from a file
	 * 
	 * @param sourceIndexHtmlFilePath
	 */
	public static void disconnectFromFile(IPath sourceIndexHtmlFilePath){
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		try {
			manager.disconnect (sourceIndexHtmlFilePath, LocationKind.LOCATION, null);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}


	/**
	 * Update context object with Ids and class details found in the HTML
	 * 
	 * @param nac
	 * @param model
	 */
	public static void updateApplContextforHTMLModel(NWTApplContext nac, IDOMModel model) {
		IDOMDocument doc = model.getDocument();
		if(doc == null){
			model.releaseFromRead();
			return;
		}

		// Only the first body element and its descendants are scanned. The head is ignored.
		NodeList ndlist = doc.getElementsByTagName("body");

		if(ndlist!=null && ndlist.getLength() > 0){
			Element ele = (Element) ndlist.item(0);
			// visitElement queries children only, so the body itself is queried first.
			queryElement(ele, nac);        
			visitElement(ele, nac);
		}
		// This balances getModelForRead. The file buffer connection is still open for the caller
		// to disconnect.
		model.releaseFromRead();
	}


	/**
	 * Depth-first walk that queries each element child and then recurses into it. Recursion depth
	 * follows nesting depth.
	 */
	private static void visitElement(Element node, NWTApplContext nac) {
		Node child;

		for (child = node.getFirstChild(); child != null;
		child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				queryElement((Element) child, nac);
				visitElement((Element) child, nac);
			}
		}
	}


	private static void queryElement(Element ele, NWTApplContext nac) {
		String id = ele.getAttribute("id");
		if(id!=null && id.length()!=0){
			// Stored with a selector prefix, e.g. id "main" on a div gives ("#main", "div").
			nac.addIdforTag("#"+id, ele.getNodeName());
		}

		String classes = ele.getAttribute("class");
		if(!(classes == null || classes.length() == 0 )){
			// Splits on single spaces only, e.g. "a b" gives ".a" and ".b". Consecutive spaces
			// produce an empty token, which is recorded as ".".
			String[] classArr = classes.split(" ");
			for (String classstr : classArr) {
				nac.addclassforTag("."+classstr, ele.getNodeName());
			}
		}
	}

}
