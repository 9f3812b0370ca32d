/*
 * Read-only view of a table that maps element names to their supported attribute names, with the
 * reserved key "ignore-tags" listing the elements that validation skips.
 */
package com.nokia.wrt.jsdt.s40.validator;

import java.util.List;
import java.util.Map;

public class HTMLLookupFacade {
	
	private Map<String, List<String>> refTable = null;
	
	HTMLLookupFacade(Map<String, List<String>> fileTable){
		refTable = fileTable;
	}
	
	public boolean containsElement(String key){
		return refTable.containsKey(key);
	}
	
	public boolean isElementIgnored(String elementName){
		List<String> ignoreList = refTable.get("ignore-tags");
		// Requires the table to contain an "ignore-tags" key.
		return ignoreList.contains(elementName);
	}
	
	public List<String> getSupportedAttrsforElement(String key){
		return refTable.get(key);
	}
}
