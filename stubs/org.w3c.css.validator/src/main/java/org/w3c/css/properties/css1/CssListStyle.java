// Stand-in for org.w3c.css.properties.css1.CssListStyle of the W3C CSS validator with the maker's patch
// (getters for the parts): url(...) is the image, inside/outside the position, any other value the type.
package org.w3c.css.properties.css1;

import java.util.List;
import java.util.Locale;

import org.w3c.css.values.CssValue;

public class CssListStyle extends CssProperty {

	private CssListStyleImage image;
	private CssListStylePosition position;
	private CssListStyleType type;

	public CssListStyle(List<CssValue> values, CssValue whole) {
		super("list-style", whole); //$NON-NLS-1$
		for (CssValue value : values) {
			String text = value.toString().toLowerCase(Locale.ENGLISH);
			if (text.startsWith("url(")) { //$NON-NLS-1$
				image = part(new CssListStyleImage(value));
			} else if ("inside".equals(text) || "outside".equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
				position = part(new CssListStylePosition(value));
			} else {
				type = part(new CssListStyleType(value));
			}
		}
	}

	public CssListStyleImage getListStyleImage() {
		return image;
	}

	public CssListStylePosition getListStylePosition() {
		return position;
	}

	public CssListStyleType getListStyleType() {
		return type;
	}
}
