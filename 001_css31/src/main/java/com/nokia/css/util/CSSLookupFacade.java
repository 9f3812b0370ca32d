package com.nokia.css.util;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The CSS support of one runtime version, as read by {@link CSSLookupTable}.
 */
public class CSSLookupFacade {

	private static final List<String> NIL = Collections.singletonList("NIL"); //$NON-NLS-1$

	private final String version;

	private final Map<String, List<String>> refTable;

	CSSLookupFacade(String version, Map<String, List<String>> table) {
		this.version = version;
		refTable = table;
	}

	/**
	 * @return the properties the tag supports, or the single entry "NIL" for a tag the table does not list
	 */
	public List<String> getSupportedPropforElement(String tag) {
		List<String> props = refTable.get(CSSLookupTable.TAG_PREFIX + tag.toLowerCase(Locale.ENGLISH));
		return props != null ? props : NIL;
	}

	/**
	 * Also answers the lists "border-style" (the border styles allowed) and "pixel-values" (the properties
	 * whose lengths must be in px).
	 * 
	 * @return the values the property allows, or <code>null</code> when the table does not restrict them
	 */
	public List<String> getSupportedValuesforProperty(String property) {
		return refTable.get(property);
	}

	public String getVersion() {
		return version;
	}
}
