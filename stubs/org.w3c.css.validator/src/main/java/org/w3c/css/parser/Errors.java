// Stand-in for org.w3c.css.parser.Errors of the W3C CSS validator: the errors of a style sheet in the
// order they were found.
package org.w3c.css.parser;

import java.util.ArrayList;
import java.util.List;

public class Errors {

	private final List<CssError> errors = new ArrayList<CssError>();

	public void addError(CssError error) {
		errors.add(error);
	}

	public CssError[] getErrors() {
		return errors.toArray(new CssError[errors.size()]);
	}
}
