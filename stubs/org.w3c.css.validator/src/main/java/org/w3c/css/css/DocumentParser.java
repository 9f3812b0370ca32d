// Stand-in for org.w3c.css.css.DocumentParser of the W3C CSS validator: reads the style sheet of a .css
// URL, or the <style> elements and style attributes of an HTML page (parsed with jsoup). In .css files
// line numbers count from 1; in HTML pages they count from 0 at the page's first line (callers add one).
package org.w3c.css.css;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.w3c.css.util.ApplContext;

public final class DocumentParser {

	private final StyleSheet styleSheet = new StyleSheet();

	public DocumentParser(ApplContext ac, String urlString) throws Exception {
		URL url = URI.create(urlString).toURL();
		String path = url.getPath().toLowerCase(Locale.ENGLISH);
		CssReader reader = new CssReader(ac, styleSheet, urlString);
		if (path.endsWith(".css")) { //$NON-NLS-1$
			try (InputStream in = url.openStream()) {
				reader.readStyleSheet(new String(in.readAllBytes(), StandardCharsets.UTF_8), 0);
			}
		} else if (path.matches(".*\\.(x|s)?html?")) { //$NON-NLS-1$
			Document page;
			try (InputStream in = url.openStream()) {
				page = Jsoup.parse(in, null, urlString, Parser.htmlParser().setTrackPosition(true));
			}
			// A style sheet starts on the line where its <style ...> tag ends; CSS line 1 is that line.
			for (Element style : page.getElementsByTag("style")) { //$NON-NLS-1$
				reader.readStyleSheet(style.data(), style.sourceRange().end().lineNumber() - 2);
			}
			for (Element element : page.getElementsByAttribute("style")) { //$NON-NLS-1$
				reader.readStyleAttribute(element.tagName(), element.attr("style"), //$NON-NLS-1$
						element.sourceRange().start().lineNumber() - 2);
			}
		} else {
			throw new Exception("Unknown file"); //$NON-NLS-1$
		}
	}

	public StyleSheet getStyleSheet() {
		return styleSheet;
	}
}
