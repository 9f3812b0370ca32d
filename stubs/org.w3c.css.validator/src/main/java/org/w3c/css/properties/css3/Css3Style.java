// Stand-in for org.w3c.css.properties.css3.Css3Style of the W3C CSS validator: the style checks of the
// css3 profile, made once per rule by StyleSheet.findConflicts. Its one check: a property declared twice
// in a rule gets a "redefinition" warning. Profiles (Config.properties) extend it.
package org.w3c.css.properties.css3;

import java.util.HashSet;
import java.util.Set;

import org.w3c.css.parser.CssSelectors;
import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.util.ApplContext;
import org.w3c.css.util.Warning;
import org.w3c.css.util.Warnings;

public class Css3Style {

	public void findConflicts(ApplContext ac, Warnings warnings, CssSelectors selector, CssSelectors[] allSelectors) {
		Set<String> seen = new HashSet<String>();
		for (CssProperty property : selector.getUserDefinedProperties()) {
			if (!seen.add(property.getPropertyName())) {
				warnings.addWarning(new Warning(property, "redefinition", 0, //$NON-NLS-1$
						new String[] { property.getPropertyName() }, ac));
			}
		}
	}
}
