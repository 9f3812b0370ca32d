// Stand-in for WTP Snippets' StringUtils: literal (not regular-expression) text replacement.
package org.eclipse.wst.common.snippets.internal.util;

public class StringUtils {

	/** Every occurrence of the literal text find replaced by replacement. */
	public static String replace(String source, String find, String replacement) {
		if (source == null || find == null || find.length() == 0)
			return source;
		return source.replace(find, replacement == null ? "" : replacement); //$NON-NLS-1$
	}
}
