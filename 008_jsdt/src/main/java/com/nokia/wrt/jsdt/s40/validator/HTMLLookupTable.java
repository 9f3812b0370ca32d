/*
 * Builds and caches one lookup facade per S40 runtime version. A facade is read from the
 * class-relative resource htmlsupport_<version>.properties. Each comma-separated value becomes
 * that key's list, after the word event-attributes is replaced by the value of the
 * event-attributes property. When no resource exists for a version, the facade of the version
 * before it in S40Util's list is used and cached under the requested name as well.
 */
package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.jsdt.Activator;
import com.nokia.wrt.s40.S40Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HTMLLookupTable {

	/**
	 * The cache is keyed by the requested runtime name, so one fallback facade can be stored under
	 * several names.
	 */
	private static Map<String, HTMLLookupFacade> facadeMap = new HashMap<String, HTMLLookupFacade>();

	public static HTMLLookupFacade getFacadeforRuntime(String runtimeName) {
		HTMLLookupFacade facade = facadeMap.get(runtimeName);
		if (facade == null) {
			facade = createFacadeforRuntimeVersion(runtimeName);
			facadeMap.put(runtimeName, facade);
		}
		return facade;
	}

	private static HTMLLookupFacade createFacadeforRuntimeVersion(
			String runtimeName) {
		HTMLLookupFacade facade = null;
		String propFile = "htmlsupport_"
				+ runtimeName + ".properties";
		InputStream in = HTMLLookupTable.class.getResourceAsStream(propFile);
		if (in != null) {
			Map<String, List<String>> refTable = new HashMap<String, List<String>>();
			Properties properties = new Properties();
			try {
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
				Activator.log("Error while loading " + propFile + " file", e);
			}
			String eventAttrs = properties
					.getProperty("event-attributes", "");
			Iterator iter = properties.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = properties.getProperty(key);
				// This is a plain text replace, so with event-attributes set to "onclick,onload",
				// the value "id,event-attributes" becomes "id,onclick,onload" before the split;
				// the items are not trimmed.
				value = value.replace("event-attributes", eventAttrs);
				String[] valuesArr = value.split(",");
				List<String> values = Arrays.asList(valuesArr);
				refTable.put(key, values);
			}
			try {
				in.close();
			} catch (IOException e) {
				Activator.log("Error while closing " + propFile + " file", e);
			}
			facade = new HTMLLookupFacade(refTable);
		} else {
			facade = getAvailableFacadeforPrevVersion(runtimeName);
		}
		return facade;
	}

	private static HTMLLookupFacade getAvailableFacadeforPrevVersion(
			String runtimeName) {

		// When runtimeName is found at position i, the facade for position i-1 is fetched, and it
		// falls back further if that file is missing too; when the name is not in the list, index
		// stays 0 and the first version is used.
		String[] versions = S40Util.getRuntimeVersions();
		int index = 0;
		for (int i = 0; i < versions.length; i++) {
			if (versions[i].equals(runtimeName)) {
				index = i - 1;
				break;
			}
		}
		return getFacadeforRuntime(versions[index]);
	}

}
