package com.nokia.css.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * CSS support per runtime version, read from csssupport_&lt;version&gt;.properties beside this class. Keys
 * "tag.&lt;html tag&gt;" list the properties a tag supports (the item "common" stands for the list under the
 * key common); any other key lists the values a property allows, and "pixel-values" the properties whose
 * lengths must be in px.
 */
public class CSSLookupTable {

	static final String TAG_PREFIX = "tag."; //$NON-NLS-1$

	/**
	 * The oldest runtime: its table serves versions that have none of their own and no earlier one.
	 */
	private static final String BASE_VERSION = "1.0"; //$NON-NLS-1$

	private static final String COMMON = "common"; //$NON-NLS-1$

	private static String[] runtimeVersions;

	/**
	 * Facades are cached by runtime version and never evicted.
	 */
	private static Map<String, CSSLookupFacade> facadeMap = new HashMap<String, CSSLookupFacade>();

	public static String[] getRuntimeVersions() {
		return runtimeVersions;
	}

	public static void setRuntimeVersions(String[] versions) {
		runtimeVersions = versions;
	}

	/**
	 * A version without a table of its own uses that of the nearest earlier version in
	 * {@link #getRuntimeVersions()}, else the base version's; the facade keeps the version asked for
	 * (the base version for <code>null</code>).
	 */
	public static synchronized CSSLookupFacade getFacadeforRuntime(String version) {
		String name = version != null ? version : BASE_VERSION;
		CSSLookupFacade facade = facadeMap.get(name);
		if (facade == null) {
			Map<String, List<String>> table = loadTable(name);
			if (table == null && runtimeVersions != null) {
				for (int i = Arrays.asList(runtimeVersions).indexOf(name) - 1; table == null && i >= 0; i--) {
					table = loadTable(runtimeVersions[i]);
				}
			}
			if (table == null) {
				table = loadTable(BASE_VERSION);
			}
			facade = new CSSLookupFacade(name, table != null ? table : new HashMap<String, List<String>>());
			facadeMap.put(name, facade);
		}
		return facade;
	}

	private static Map<String, List<String>> loadTable(String version) {
		InputStream in = CSSLookupTable.class.getResourceAsStream("csssupport_" + version + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		if (in == null) {
			return null;
		}
		Properties properties = new Properties();
		try {
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		List<String> common = split(properties.getProperty(COMMON, "")); //$NON-NLS-1$
		Map<String, List<String>> table = new HashMap<String, List<String>>();
		for (String key : properties.stringPropertyNames()) {
			List<String> values = new ArrayList<String>();
			for (String value : split(properties.getProperty(key))) {
				if (key.startsWith(TAG_PREFIX) && COMMON.equals(value)) {
					values.addAll(common);
				} else {
					values.add(value);
				}
			}
			table.put(key, values);
		}
		return table;
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list.split(",")) { //$NON-NLS-1$
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
