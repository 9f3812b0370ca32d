package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.html.core.internal.validate.Segment;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

/**
 * Content-model and source-range helpers for the S40 HTML element/attribute validator.
 */
@SuppressWarnings("restriction")
final class HTMLValidationUtil {

	/** Region type for the whole node (an attribute's name and value). */
	static final int REGION_WHOLE = 1;

	private HTMLValidationUtil() {
	}

	/**
	 * An element outside the structured model, or one with a namespace prefix, is not HTML.
	 */
	static boolean isForeign(Element target) {
		if (!(target instanceof IDOMElement)) {
			return true;
		}
		String prefix = target.getPrefix();
		return prefix != null && prefix.length() > 0;
	}

	/**
	 * The HTML content-model declaration of the element, or null when the document has no
	 * model query or the element is unknown to HTML.
	 */
	static CMElementDeclaration getDeclaration(Element target) {
		ModelQuery query = ModelQueryUtil.getModelQuery(target.getOwnerDocument());
		return query == null ? null : query.getCMElementDeclaration(target);
	}

	/**
	 * The start tag of an element; any other node gives its whole range.
	 */
	static Segment getSegmentforElement(IDOMNode node) {
		int start = node.getStartOffset();
		int end = node instanceof IDOMElement ? ((IDOMElement) node).getStartEndOffset() : node
				.getEndOffset();
		return end < start ? null : new Segment(start, end - start);
	}

	/**
	 * The whole attribute for REGION_WHOLE, otherwise only its name.
	 */
	static Segment getSegmentforAttr(IDOMNode node, int regionType) {
		int start = node.getStartOffset();
		int end = node.getEndOffset();
		if (regionType != REGION_WHOLE && node instanceof IDOMAttr) {
			start = ((IDOMAttr) node).getNameRegionStartOffset();
			end = ((IDOMAttr) node).getNameRegionEndOffset();
		}
		return end < start ? null : new Segment(start, end - start);
	}
}
