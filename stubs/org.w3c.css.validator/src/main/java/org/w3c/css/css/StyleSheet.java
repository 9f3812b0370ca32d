// Stand-in for org.w3c.css.css.StyleSheet of the W3C CSS validator: the rules DocumentParser read, with
// their errors and warnings.
package org.w3c.css.css;

import java.util.ArrayList;
import java.util.List;

import org.w3c.css.parser.CssSelectors;
import org.w3c.css.parser.Errors;
import org.w3c.css.properties.css3.Css3Style;
import org.w3c.css.util.ApplContext;
import org.w3c.css.util.Resources;
import org.w3c.css.util.Warnings;

public class StyleSheet {

	private final List<CssSelectors> rules = new ArrayList<CssSelectors>();
	private final Errors errors = new Errors();
	private final Warnings warnings = new Warnings();

	void addRule(CssSelectors rule) {
		rules.add(rule);
	}

	public Errors getErrors() {
		return errors;
	}

	public Warnings getWarnings() {
		return warnings;
	}

	/**
	 * Makes the style class of the context's profile (Config.properties; css3 when the profile is not
	 * listed) for each rule and adds the warnings its findConflicts finds.
	 */
	public void findConflicts(ApplContext ac) {
		String styleClass = Resources.load("Config.properties").getProperty(String.valueOf(ac.getProfile()), //$NON-NLS-1$
				Css3Style.class.getName());
		CssSelectors[] all = rules.toArray(new CssSelectors[rules.size()]);
		try {
			Class<?> style = Class.forName(styleClass);
			for (CssSelectors rule : all) {
				((Css3Style) style.getDeclaredConstructor().newInstance()).findConflicts(ac, warnings, rule, all);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(styleClass, e);
		}
	}
}
