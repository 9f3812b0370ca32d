// Part of the W3C CSS validator stand-in: the property names the validator knows (CSSProperties) and
// the property object for a declaration; margin, padding, the border sides, background and list-style
// get the classes that expose their parts.
package org.w3c.css.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.w3c.css.properties.css1.CssBackgroundAttachmentCSS2;
import org.w3c.css.properties.css1.CssBackgroundImageCSS2;
import org.w3c.css.properties.css1.CssBackgroundPositionCSS2;
import org.w3c.css.properties.css1.CssBackgroundRepeatCSS2;
import org.w3c.css.properties.css1.CssBorderBottom;
import org.w3c.css.properties.css1.CssBorderLeft;
import org.w3c.css.properties.css1.CssBorderRight;
import org.w3c.css.properties.css1.CssBorderTop;
import org.w3c.css.properties.css1.CssListStyle;
import org.w3c.css.properties.css1.CssListStyleImage;
import org.w3c.css.properties.css1.CssListStylePosition;
import org.w3c.css.properties.css1.CssListStyleType;
import org.w3c.css.properties.css1.CssMargin;
import org.w3c.css.properties.css1.CssMarginBottom;
import org.w3c.css.properties.css1.CssMarginLeft;
import org.w3c.css.properties.css1.CssMarginRight;
import org.w3c.css.properties.css1.CssMarginTop;
import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.properties.css21.CssBackgroundCSS21;
import org.w3c.css.properties.css3.CssPaddingBottomCSS3;
import org.w3c.css.properties.css3.CssPaddingCSS3;
import org.w3c.css.properties.css3.CssPaddingLeftCSS3;
import org.w3c.css.properties.css3.CssPaddingRightCSS3;
import org.w3c.css.properties.css3.CssPaddingTopCSS3;
import org.w3c.css.values.CssValue;

public final class CssPropertyFactory {

	private static Set<String> known;

	private CssPropertyFactory() {
	}

	public static synchronized boolean exists(String name) {
		if (known == null) {
			Properties names = new Properties();
			try (InputStream in = CssPropertyFactory.class.getResourceAsStream("CSSProperties.properties")) { //$NON-NLS-1$
				names.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			known = new HashSet<String>(Arrays.asList(names.getProperty("names").split(" +"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return known.contains(name);
	}

	public static CssProperty create(String name, List<CssValue> values) {
		CssValue whole = join(values);
		switch (name) {
		case "margin": return new CssMargin(values, whole); //$NON-NLS-1$
		case "margin-top": return new CssMarginTop(whole); //$NON-NLS-1$
		case "margin-right": return new CssMarginRight(whole); //$NON-NLS-1$
		case "margin-bottom": return new CssMarginBottom(whole); //$NON-NLS-1$
		case "margin-left": return new CssMarginLeft(whole); //$NON-NLS-1$
		case "padding": return new CssPaddingCSS3(values, whole); //$NON-NLS-1$
		case "padding-top": return new CssPaddingTopCSS3(whole); //$NON-NLS-1$
		case "padding-right": return new CssPaddingRightCSS3(whole); //$NON-NLS-1$
		case "padding-bottom": return new CssPaddingBottomCSS3(whole); //$NON-NLS-1$
		case "padding-left": return new CssPaddingLeftCSS3(whole); //$NON-NLS-1$
		case "border-top": return new CssBorderTop(values, whole); //$NON-NLS-1$
		case "border-right": return new CssBorderRight(values, whole); //$NON-NLS-1$
		case "border-bottom": return new CssBorderBottom(values, whole); //$NON-NLS-1$
		case "border-left": return new CssBorderLeft(values, whole); //$NON-NLS-1$
		case "background": return new CssBackgroundCSS21(values, whole); //$NON-NLS-1$
		case "background-attachment": return new CssBackgroundAttachmentCSS2(whole); //$NON-NLS-1$
		case "background-image": return new CssBackgroundImageCSS2(whole); //$NON-NLS-1$
		case "background-position": return new CssBackgroundPositionCSS2(values); //$NON-NLS-1$
		case "background-repeat": return new CssBackgroundRepeatCSS2(whole); //$NON-NLS-1$
		case "list-style": return new CssListStyle(values, whole); //$NON-NLS-1$
		case "list-style-image": return new CssListStyleImage(whole); //$NON-NLS-1$
		case "list-style-position": return new CssListStylePosition(whole); //$NON-NLS-1$
		case "list-style-type": return new CssListStyleType(whole); //$NON-NLS-1$
		// Any name not listed above, known or not, gets a plain CssProperty here, whatever the
		// profile; the W3C validator's factory instead looks up the class for the name in its
		// profile's property table and rejects a name that table does not define.
		default: return new CssProperty(name, whole);
		}
	}

	/**
	 * One value stays itself; several print separated by spaces, with no space before a comma.
	 */
	public static CssValue join(List<CssValue> values) {
		if (values.size() == 1) {
			return values.get(0);
		}
		StringBuilder text = new StringBuilder();
		for (CssValue value : values) {
			if (text.length() > 0 && !",".equals(value.toString())) { //$NON-NLS-1$
				text.append(' ');
			}
			text.append(value);
		}
		return new CssValue(text.toString());
	}
}
