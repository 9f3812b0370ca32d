// Part of the W3C CSS validator stand-in: hands CSS text to the HtmlUnit CSS parser and turns what it
// reports into the validator's rules (CssSelectors), properties and errors. Unknown property names are
// errors ("error.noexistence"); syntax errors are CssParseExceptions with the text up to the next ; or }.
package org.w3c.css.css;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.htmlunit.cssparser.parser.CSSParseException;
import org.htmlunit.cssparser.parser.HandlerBase;
import org.htmlunit.cssparser.parser.InputSource;
import org.htmlunit.cssparser.parser.LexicalUnit;
import org.htmlunit.cssparser.parser.Locator;
import org.htmlunit.cssparser.parser.condition.Condition;
import org.htmlunit.cssparser.parser.javacc.CSS3Parser;
import org.htmlunit.cssparser.parser.selector.ChildSelector;
import org.htmlunit.cssparser.parser.selector.DescendantSelector;
import org.htmlunit.cssparser.parser.selector.DirectAdjacentSelector;
import org.htmlunit.cssparser.parser.selector.ElementSelector;
import org.htmlunit.cssparser.parser.selector.GeneralAdjacentSelector;
import org.htmlunit.cssparser.parser.selector.SelectorList;
import org.w3c.css.parser.CssError;
import org.w3c.css.parser.CssParseException;
import org.w3c.css.parser.CssSelectors;
import org.w3c.css.properties.CssPropertyFactory;
import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.selectors.ClassSelector;
import org.w3c.css.selectors.IdSelector;
import org.w3c.css.selectors.Selector;
import org.w3c.css.selectors.TypeSelector;
import org.w3c.css.util.ApplContext;
import org.w3c.css.util.Resources;
import org.w3c.css.values.CssLength;
import org.w3c.css.values.CssValue;

final class CssReader extends HandlerBase {

	private final ApplContext ac;
	private final StyleSheet sheet;
	private final String source;
	private String text;
	private int lineOffset;
	private List<ArrayList<Selector>> ruleSelectors;
	private List<CssProperty> ruleProperties;

	CssReader(ApplContext ac, StyleSheet sheet, String source) {
		this.ac = ac;
		this.sheet = sheet;
		this.source = source;
	}

	/**
	 * lineOffset is added to the parser's line numbers (1 for the first line of css).
	 */
	void readStyleSheet(String css, int lineOffset) throws IOException {
		parser(css, lineOffset).parseStyleSheet(new InputSource(new StringReader(css)));
	}

	/**
	 * The declarations of a style attribute, as a rule whose selector is the element's name.
	 */
	void readStyleAttribute(String tag, String declarations, int lineOffset) throws IOException {
		CSS3Parser parser = parser(declarations, lineOffset);
		ArrayList<Selector> selector = new ArrayList<Selector>(1);
		selector.add(new TypeSelector(tag));
		ruleSelectors = new ArrayList<ArrayList<Selector>>(1);
		ruleSelectors.add(selector);
		ruleProperties = new ArrayList<CssProperty>();
		parser.parseStyleDeclaration(new InputSource(new StringReader(declarations)));
		endSelector(null);
	}

	private CSS3Parser parser(String css, int offset) {
		text = css;
		lineOffset = offset;
		CSS3Parser parser = new CSS3Parser();
		parser.setDocumentHandler(this);
		parser.setErrorHandler(this);
		return parser;
	}

	@Override
	public void startSelector(SelectorList selectors, Locator locator) {
		ruleSelectors = new ArrayList<ArrayList<Selector>>(selectors.size());
		for (org.htmlunit.cssparser.parser.selector.Selector selector : selectors) {
			ArrayList<Selector> simple = new ArrayList<Selector>();
			flatten(selector, simple);
			ruleSelectors.add(simple);
		}
		ruleProperties = new ArrayList<CssProperty>();
	}

	@Override
	public void endSelector(SelectorList selectors) {
		for (ArrayList<Selector> selector : ruleSelectors) {
			sheet.addRule(new CssSelectors(selector, ruleProperties));
		}
		ruleSelectors = null;
		ruleProperties = null;
	}

	@Override
	public void property(String name, LexicalUnit value, boolean important, Locator locator) {
		if (ruleProperties == null) {
			// declarations of @font-face and @page are not checked
			return;
		}
		// Only the property name is checked here; the W3C validator also checks each value against
		// the property's grammar and reports the values it rejects.
		int line = locator.getLineNumber() + lineOffset;
		String key = name.toLowerCase(Locale.ENGLISH);
		if (!CssPropertyFactory.exists(key)) {
			sheet.getErrors().addError(new CssError(source, line,
					new Exception(Resources.message(ac.getLang(), "error.noexistence", name)))); //$NON-NLS-1$
			return;
		}
		List<CssValue> values = new ArrayList<CssValue>();
		for (LexicalUnit unit = value; unit != null; unit = unit.getNextLexicalUnit()) {
			values.add(toValue(unit));
		}
		CssProperty property = CssPropertyFactory.create(key, values);
		property.setOrigin(source, line);
		ruleProperties.add(property);
	}

	@Override
	public void error(CSSParseException e) {
		sheet.getErrors().addError(new CssError(source, e.getLineNumber() + lineOffset,
				new CssParseException(e.getMessage(), skipped(e.getLineNumber(), e.getColumnNumber()))));
	}

	@Override
	public void fatalError(CSSParseException e) {
		error(e);
	}

	@Override
	public void warning(CSSParseException e) {
		// the parser's notes on what it skipped after an error it has reported already
	}

	/**
	 * Only length units become typed CssLength values; numbers, percentages, colours, keywords and
	 * everything else stay plain CssValue text, whereas the W3C validator builds a dedicated value
	 * type for each kind.
	 */
	private static CssValue toValue(LexicalUnit unit) {
		switch (unit.getLexicalUnitType()) {
		case PIXEL: case POINT: case PICA: case INCH: case CENTIMETER: case MILLIMETER: case QUATER:
		case EM: case REM: case EX: case CH: case VW: case VH: case VMIN: case VMAX:
			String unitText = unit.toString().replaceFirst("^[-+]?[0-9.]+([eE][-+]?[0-9]+)?", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return new CssLength(unit.getDoubleValue(), unitText.toLowerCase(Locale.ENGLISH));
		default:
			return new CssValue(unit.toString());
		}
	}

	/**
	 * Simple selectors and combinators in source order; "div.a > p" gives div, .a, &gt;, p.
	 */
	private static void flatten(org.htmlunit.cssparser.parser.selector.Selector selector, List<Selector> out) {
		org.htmlunit.cssparser.parser.selector.Selector simple = selector;
		if (selector instanceof DescendantSelector) {
			flatten(((DescendantSelector) selector).getAncestorSelector(), out);
			out.add(new Selector(" ")); //$NON-NLS-1$
			simple = selector.getSimpleSelector();
		} else if (selector instanceof ChildSelector) {
			flatten(((ChildSelector) selector).getAncestorSelector(), out);
			out.add(new Selector(">")); //$NON-NLS-1$
			simple = selector.getSimpleSelector();
		} else if (selector instanceof DirectAdjacentSelector) {
			flatten(((DirectAdjacentSelector) selector).getSelector(), out);
			out.add(new Selector("+")); //$NON-NLS-1$
			simple = selector.getSimpleSelector();
		} else if (selector instanceof GeneralAdjacentSelector) {
			flatten(((GeneralAdjacentSelector) selector).getSelector(), out);
			out.add(new Selector("~")); //$NON-NLS-1$
			simple = selector.getSimpleSelector();
		}
		if (!(simple instanceof ElementSelector)) {
			out.add(new Selector(simple.toString()));
			return;
		}
		ElementSelector element = (ElementSelector) simple;
		if (element.getLocalName() != null && !"*".equals(element.getLocalName())) { //$NON-NLS-1$
			out.add(new TypeSelector(element.getLocalName()));
		}
		if (element.getConditions() != null) {
			for (Condition condition : element.getConditions()) {
				if (condition.getConditionType() == Condition.ConditionType.ID_CONDITION) {
					out.add(new IdSelector(condition.getValue()));
				} else if (condition.getConditionType() == Condition.ConditionType.CLASS_CONDITION) {
					out.add(new ClassSelector(condition.getValue()));
				} else {
					out.add(new Selector(condition.toString()));
				}
			}
		}
	}

	/**
	 * The text from line/column (both from 1) up to the next ; or }.
	 */
	private String skipped(int line, int column) {
		int at = 0;
		for (int l = 1; l < line; l++) {
			at = text.indexOf('\n', at) + 1;
			if (at == 0) {
				return null;
			}
		}
		at = Math.min(text.length(), at + Math.max(column - 1, 0));
		int end = at;
		while (end < text.length() && text.charAt(end) != ';' && text.charAt(end) != '}') {
			end++;
		}
		return text.substring(at, end).trim();
	}
}
