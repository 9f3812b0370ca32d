// Stand-in for org.w3c.css.util.Warnings of the W3C CSS validator: the warnings of a style sheet in the
// order they were added.
package org.w3c.css.util;

import java.util.ArrayList;
import java.util.List;

public class Warnings {

	private final List<Warning> warnings = new ArrayList<Warning>();

	public void addWarning(Warning warning) {
		warnings.add(warning);
	}

	public Warning[] getWarnings() {
		return warnings.toArray(new Warning[warnings.size()]);
	}
}
