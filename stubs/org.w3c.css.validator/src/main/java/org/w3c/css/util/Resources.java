// Part of the W3C CSS validator stand-in: reads the validator's settings from org/w3c/css/util/. Every
// copy of a file on the class path is merged, so fragments of this bundle add profiles (Config.properties:
// profile = style class) and messages (Messages.properties.<lang>).
package org.w3c.css.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Resources {

	private static final Map<String, Properties> CACHE = new HashMap<String, Properties>();

	private Resources() {
	}

	public static synchronized Properties load(String name) {
		Properties props = CACHE.get(name);
		if (props == null) {
			props = new Properties();
			try {
				Enumeration<URL> urls = Resources.class.getClassLoader().getResources("org/w3c/css/util/" + name); //$NON-NLS-1$
				while (urls.hasMoreElements()) {
					try (InputStream in = urls.nextElement().openStream()) {
						props.load(in);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			CACHE.put(name, props);
		}
		return props;
	}

	/**
	 * The message under key for the language (English when the language has none), each "%s" filled with
	 * the next argument. An unknown key gives the key itself.
	 */
	public static String message(String lang, String key, String... args) {
		String text = load("Messages.properties." + lang).getProperty(key); //$NON-NLS-1$
		if (text == null) {
			text = load("Messages.properties.en").getProperty(key, key); //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (String arg : args) {
			int at = text.indexOf("%s", from); //$NON-NLS-1$
			if (at < 0) {
				break;
			}
			sb.append(text, from, at).append(arg);
			from = at + 2;
		}
		return sb.append(text.substring(from)).toString();
	}
}
