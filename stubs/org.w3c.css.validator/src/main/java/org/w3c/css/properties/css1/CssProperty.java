// Stand-in for org.w3c.css.properties.css1.CssProperty of the W3C CSS validator (its package before the
// 2010 move): a declared property with its value, source file and line. A shorthand keeps its parts,
// which share its origin.
package org.w3c.css.properties.css1;

import java.util.ArrayList;
import java.util.List;

import org.w3c.css.values.CssValue;

public class CssProperty {

	private final String name;
	private final CssValue value;
	private final List<CssProperty> parts = new ArrayList<CssProperty>(0);
	private String sourceFile;
	private int line;

	public CssProperty(String name, CssValue value) {
		this.name = name;
		this.value = value;
	}

	public String getPropertyName() {
		return name;
	}

	public Object get() {
		return value;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public int getLine() {
		return line;
	}

	public void setOrigin(String sourceFile, int line) {
		this.sourceFile = sourceFile;
		this.line = line;
		for (CssProperty part : parts) {
			part.setOrigin(sourceFile, line);
		}
	}

	protected <P extends CssProperty> P part(P part) {
		parts.add(part);
		return part;
	}

	/**
	 * Top, right, bottom and left from one to four values, as margin and padding give them.
	 */
	protected static CssValue[] sides(List<CssValue> values) {
		int[][] pick = { { 0, 0, 0, 0 }, { 0, 1, 0, 1 }, { 0, 1, 2, 1 }, { 0, 1, 2, 3 } };
		CssValue[] sides = new CssValue[4];
		int n = Math.min(values.size(), 4);
		for (int i = 0; n > 0 && i < 4; i++) {
			sides[i] = values.get(pick[n - 1][i]);
		}
		return sides;
	}

	@Override
	public String toString() {
		return name + ": " + value; //$NON-NLS-1$
	}
}
