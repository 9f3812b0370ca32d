// Stand-in for org.w3c.css.properties.css21.CssBackgroundCSS21 of the W3C CSS validator: the background
// shorthand and its parts. url(...) (or the first none) is the image, repeat keywords the repeat,
// scroll/fixed the attachment, lengths, percentages and left/right/top/bottom/center the position; other
// values (the color) have no part of their own.
package org.w3c.css.properties.css21;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.css.properties.css1.CssBackgroundAttachmentCSS2;
import org.w3c.css.properties.css1.CssBackgroundImageCSS2;
import org.w3c.css.properties.css1.CssBackgroundPositionCSS2;
import org.w3c.css.properties.css1.CssBackgroundRepeatCSS2;
import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.values.CssValue;

public class CssBackgroundCSS21 extends CssProperty {

	private CssBackgroundAttachmentCSS2 attachment;
	private CssBackgroundImageCSS2 image;
	private CssBackgroundPositionCSS2 position;
	private CssBackgroundRepeatCSS2 repeat;

	public CssBackgroundCSS21(List<CssValue> values, CssValue whole) {
		super("background", whole); //$NON-NLS-1$
		List<CssValue> positions = new ArrayList<CssValue>(2);
		for (CssValue value : values) {
			String text = value.toString().toLowerCase(Locale.ENGLISH);
			if (text.startsWith("url(") || (image == null && "none".equals(text))) { //$NON-NLS-1$ //$NON-NLS-2$
				image = part(new CssBackgroundImageCSS2(value));
			} else if (text.startsWith("repeat") || "no-repeat".equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
				repeat = part(new CssBackgroundRepeatCSS2(value));
			} else if ("scroll".equals(text) || "fixed".equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
				attachment = part(new CssBackgroundAttachmentCSS2(value));
			} else if (CssBackgroundPositionCSS2.isPosition(value)) {
				positions.add(value);
			}
		}
		if (!positions.isEmpty()) {
			position = part(new CssBackgroundPositionCSS2(positions));
		}
	}

	public CssBackgroundAttachmentCSS2 getAttachment() {
		return attachment;
	}

	public CssBackgroundImageCSS2 getImage() {
		return image;
	}

	public CssBackgroundPositionCSS2 getPosition() {
		return position;
	}

	public CssBackgroundRepeatCSS2 getRepeat() {
		return repeat;
	}
}
