/*
 * Checks one HTML element against the tag and attribute lists for the project's S40 runtime
 * version. It works only when the reporter is an S40HTMLValidationReporter, which gives the file
 * and so the project and its version; HTMLLookupTable then supplies the matching facade. An
 * element missing from the facade gets one invalid-element message and no attribute checks.
 * Otherwise each checked attribute that is not listed is reported, and some listed ones get extra
 * checks against other attributes. Every message uses the same severity value.
 */
package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40Util;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.html.core.internal.validate.Segment;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.validate.ValidationMessage;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.validate.ValidationComponent;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

@SuppressWarnings("restriction")
public class S40HTMLElemtAttrValidator extends ValidationComponent {

	private static final String ATTR_NAME_DATA = "data-";

	public void validate(IndexedRegion node) {

		Element target = (Element) node;

		// Foreign elements, and elements without a content-model declaration, are skipped before
		// any lookup.
		if (HTMLValidationUtil.isForeign(target))
			return;

		CMElementDeclaration declaration = HTMLValidationUtil
				.getDeclaration(target);
		if (declaration == null) {
			return;
		}
		String elementName = target.getTagName();
		if (!(reporter instanceof S40HTMLValidationReporter)) { // Validation
																// reporting is
																// not being
																// performed
																// with
																// S40HTMLValidationReporter
			return;
		}
		S40HTMLValidationReporter s40Reporter = (S40HTMLValidationReporter) reporter;
		IFile file = s40Reporter.getResourceFile();
		// "1.0" is kept when reading the project's runtime version throws or gives none.
		String version = "1.0";
		try {
			String projectVersion = S40Util.getCurrentRuntimeVersionforProject(file.getProject());
			if (projectVersion != null) {
				version = projectVersion;
			}
		} catch (CoreException e) {
			Activator.log(e);
		}
		// Facades are cached per version, and a version with no table of its own uses an earlier
		// version's table.
		HTMLLookupFacade htmlFacade = HTMLLookupTable
				.getFacadeforRuntime(version);

		// An ignored element skips both the element check and the attribute checks.
		if (htmlFacade.isElementIgnored(elementName)) {// element is to be
														// ignored in validation
			return;
		}

		///// Element Validation
		if (!htmlFacade.containsElement(elementName)) {
			Segment seg = HTMLValidationUtil
					.getSegmentforElement((IDOMNode) target);
			// When no segment is found, nothing is reported, but the method still returns, so an
			// unknown element never gets attribute checks.
			if (seg != null) {
				String formatMsg = MessageFormat.format(
						S40ValidationMessages.INVALID_ELEMENT, elementName,version);
				ValidationMessage vmsg = new ValidationMessage(formatMsg,
						seg.getOffset(), seg.getLength(),
						2);
				reporter.report(vmsg);
			}
			return;
		}

		///// Attribute Validation

		NamedNodeMap attrs = target.getAttributes();
		// The element is known to be in the table at this point, so its own attribute list is
		// used.
		List<String> attrCollection = htmlFacade
				.getSupportedAttrsforElement(elementName);// Collection of all
															// supported
															// attributes for
															// current element;

		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);

			if (attr instanceof IDOMAttr) {
				IDOMAttr xmlattr = (IDOMAttr) attr;
				// An IDOMAttr is checked only when isGlobalAttr accepts it, while an Attr that is
				// not an IDOMAttr is always checked.
				if (!xmlattr.isGlobalAttr()) {
					continue;
				}
			}
			// Names are lower-cased with a fixed locale, so "onClick" is looked up as "onclick"
			// and the result does not depend on the default locale's case rules.
			String attrName = attr.getName().toLowerCase(Locale.US);
			// Custom data-* attributes such as data-id are skipped, but the bare name "data-" has
			// no suffix and is still checked.
			if (attrName.startsWith(ATTR_NAME_DATA)
					&& attrName.length() > ATTR_NAME_DATA.length())
				continue;
			// The message arguments are the attribute, the element and the version, in that order.
			if (!attrCollection.contains(attrName)) {
				Segment seg = HTMLValidationUtil.getSegmentforAttr(
						(IDOMNode) attr, HTMLValidationUtil.REGION_WHOLE);
				if (seg != null) {
					String formatMsg = MessageFormat.format(
							S40ValidationMessages.INVALID_ATTRIBUTE, attrName,
							elementName, version);
					ValidationMessage vmsg = new ValidationMessage(formatMsg,
							seg.getOffset(), seg.getLength(),
							2);
					reporter.report(vmsg);
				}
			} else { // Attribute is supported by the HTML Apis

				// elementName is not lower-cased, so these checks compare the tag name exactly as
				// written; height or width on input is flagged unless type is exactly "image", so
				// a missing type or type="IMAGE" is reported.
				if (("height".equals(attrName) || "width".equals(attrName))
						&& "input".equals(elementName)) {
					String type = target.getAttribute("type");
					if (type == null || type.trim().equals("")
							|| !type.equals("image")) {
						Segment seg = HTMLValidationUtil
								.getSegmentforElement((IDOMNode) attr);
						if (seg != null) {
							String formatMsg = MessageFormat.format(
									S40ValidationMessages.INPUT_ATTRIBUTE,
									attrName, version);
							ValidationMessage vmsg = new ValidationMessage(
									formatMsg, seg.getOffset(), seg.getLength(),
									2);
							reporter.report(vmsg);
						}
					}
				}

				// size on select is flagged when the multiple attribute is missing or blank, since
				// DOM getAttribute returns an empty string for a missing attribute.
				if ("size".equals(attrName) && "select".equals(elementName)) {
					String multiple = target.getAttribute("multiple");
					if (multiple == null || multiple.trim().equals("")) {
						Segment seg = HTMLValidationUtil
								.getSegmentforElement((IDOMNode) attr);
						if (seg != null) {
							String formatMsg = MessageFormat.format(
									S40ValidationMessages.SELECT_SIZE_ATTRIBUTE,
									version);
							ValidationMessage vmsg = new ValidationMessage(
									formatMsg, seg.getOffset(), seg.getLength(),
									2);
							reporter.report(vmsg);
						}
					}
				}

				// value on li is flagged unless the parent's node name is exactly "ol".
				if ("value".equals(attrName) && "li".equals(elementName)) {
					// Do nothing for ordered list

					if (!target.getParentNode().getNodeName().equals("ol")) {
						Segment seg = HTMLValidationUtil
								.getSegmentforElement((IDOMNode) attr);
						if (seg != null) {
							String formatMsg = MessageFormat.format(
									S40ValidationMessages.LI_VALUE_ATTRIBUTE,
									version);
							ValidationMessage vmsg = new ValidationMessage(
									formatMsg, seg.getOffset(), seg.getLength(),
									2);
							reporter.report(vmsg);
						}
					}
				}

			}
		}
	}

	/**
	 * Answers to its own class key and to any key the base class accepts.
	 */
	@Override
	public boolean isAdapterForType(Object type) {
		if (type == S40HTMLElemtAttrValidator.class) {
			return true;
		} else if (super.isAdapterForType(type)) {
			return true;
		}
		return false;
	}
}
