package com.nokia.css.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the CSS checks of a runtime need to know besides the style sheet: the tag of each id and the tags
 * of each class used in the HTML page, and the runtime version. Ids and classes are kept with their
 * selector prefix ("#main", ".box").
 */
public class NWTApplContext {

	private final Map<String, String> idTags = new HashMap<String, String>();

	private final Map<String, Set<String>> classTags = new HashMap<String, Set<String>>();

	private String browserRuntimeVersion;

	public void addIdforTag(String id, String tagName) {
		idTags.put(id, tagName);
	}

	/**
	 * @return the tag carrying the id, or <code>null</code>
	 */
	public String getTagwithID(String id) {
		return idTags.get(id);
	}

	public void addclassforTag(String className, String tagName) {
		Set<String> tags = classTags.get(className);
		if (tags == null) {
			tags = new LinkedHashSet<String>();
			classTags.put(className, tags);
		}
		tags.add(tagName);
	}

	/**
	 * @return every tag using the class, or <code>null</code> when none does
	 */
	public Set<String> getTagsUsingClass(String className) {
		return classTags.get(className);
	}

	public String getBrowserRuntimeVersion() {
		return browserRuntimeVersion;
	}

	public void setBrowserRuntimeVersion(String browserRuntimeVersion) {
		this.browserRuntimeVersion = browserRuntimeVersion;
	}
}
