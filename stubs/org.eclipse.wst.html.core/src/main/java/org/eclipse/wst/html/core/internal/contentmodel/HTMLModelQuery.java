// Stand-in for WTP HTML's content model: knows the HTML 4/5 elements and the attributes every element may have.
package org.eclipse.wst.html.core.internal.contentmodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.w3c.dom.Element;

public class HTMLModelQuery implements ModelQuery {

	private static final String ELEMENTS = "a abbr acronym address applet area article aside audio b base basefont " //$NON-NLS-1$
			+ "bdi bdo big blockquote body br button canvas caption center cite code col colgroup command datalist " //$NON-NLS-1$
			+ "dd del details dfn dir div dl dt em embed fieldset figcaption figure font footer form frame frameset " //$NON-NLS-1$
			+ "h1 h2 h3 h4 h5 h6 head header hgroup hr html i iframe img input ins kbd keygen label legend li link " //$NON-NLS-1$
			+ "map mark menu meta meter nav noframes noscript object ol optgroup option output p param pre progress " //$NON-NLS-1$
			+ "q rp rt ruby s samp script section select small source span strike strong style sub summary sup " //$NON-NLS-1$
			+ "table tbody td textarea tfoot th thead time title tr track tt u ul var video wbr"; //$NON-NLS-1$
	private static final String GLOBAL_ATTRIBUTES = "accesskey class contenteditable contextmenu dir draggable " //$NON-NLS-1$
			+ "hidden id lang spellcheck style tabindex title"; //$NON-NLS-1$

	private final Map<String, CMElementDeclaration> elements = new HashMap<String, CMElementDeclaration>();

	public HTMLModelQuery() {
		final Map<String, CMNode> attributes = new HashMap<String, CMNode>();
		for (String name : GLOBAL_ATTRIBUTES.split(" ")) { //$NON-NLS-1$
			attributes.put(name, node(name));
		}
		final CMNamedNodeMap attributeMap = new CMNamedNodeMap() {
			public CMNode getNamedItem(String name) {
				return attributes.get(name.toLowerCase(Locale.ENGLISH));
			}
		};
		for (final String name : Arrays.asList(ELEMENTS.split(" "))) { //$NON-NLS-1$
			elements.put(name, new CMElementDeclaration() {
				public String getNodeName() {
					return name;
				}

				// Every element shares one map holding only the global attributes, so an
				// element-specific attribute such as href on a gives null, unlike WTP's HTML
				// content model, which declares each element's own attributes.
				public CMNamedNodeMap getAttributes() {
					return attributeMap;
				}
			});
		}
	}

	private static CMNode node(final String name) {
		return new CMNode() {
			public String getNodeName() {
				return name;
			}
		};
	}

	public CMElementDeclaration getCMElementDeclaration(Element element) {
		return elements.get(element.getTagName().toLowerCase(Locale.ENGLISH));
	}
}
