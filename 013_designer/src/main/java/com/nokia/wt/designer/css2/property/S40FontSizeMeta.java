/*
 * Resolves font-size values to Lengths. Numeric lengths from the superclass pass through
 * unchanged, and CSS size keywords become sizes scaled from a base of 14. Absolute keywords
 * multiply the base by a fixed factor table. "larger" and "smaller" instead scale the parent
 * style's font size, each with its own lower bound. The three-argument entry point fixes the base
 * at 14 and forwards to the four-argument version, which sends any non-Length result to the
 * keyword conversion.
 */
package com.nokia.wt.designer.css2.property;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.font.ICSSFont;
import org.eclipse.jst.pagedesigner.css2.property.LengthMeta;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.w3c.dom.css.CSSValue;

public class S40FontSizeMeta extends LengthMeta{
	private static final String[] KEYWORDS = { "xx-small", "x-small", "small",
		"medium", "large", "x-large", "xx-large", "larger", "smaller" };
	public static final double MEDIUM_VAL_INT=14d;
	private static final double SCALING_FACTOR = 1.2;
	/**
	 * Holds seven factors, in the same order as the first seven KEYWORDS; "larger" and "smaller"
	 * have no entry here.
	 */
	private static final double[] CSS_ABSOLUTE_FACTORS = {
                                    .63,
                                    .82,
                                    1,
                                    1.12,
                                    1.5,
                                    2,
                                    3 };
	private static final int MIN_SIZE_FOR_SMALLER = 1;

	private static final int MIN_SIZE_FOR_LARGER = 9;


	public S40FontSizeMeta()
	{
		// The default is a Length of 14, the same as MEDIUM_VAL_INT and the base passed by the
		// three-argument resolver.
		super(true, new Length(14, false));
	}
	
	/**
	 * Percentages resolve against the parent's font, so the style passed in must have a parent
	 * style.
	 */
	protected ICSSFont getBaseFont(ICSSStyle cssstyle)
	{
		return cssstyle.getParentStyle().getCSSFont();
	}
	protected String[] getKeywordValues()
	{
		return KEYWORDS;
	}
	

	public int getPercentageType()
	{
		return PERCENTAGE_FONT;
	}
	
	
	public Object calculateCSSValueResult(int size, CSSValue cssvalue, String propertyvalue, ICSSStyle cssstyle)
	{
		Object obj = super.calculateCSSValueResult(cssvalue, propertyvalue, cssstyle);
		// Anything the superclass returns that is not a Length, such as a keyword string, goes to
		// convertKeyword.
		if (obj instanceof Length)
			return obj;
		else
			return convertKeyword(size, obj, cssstyle);
	}

	public Object calculateCSSValueResult(CSSValue cssvalue, String propertyName, ICSSStyle cssstyle) {
		return this.calculateCSSValueResult(14, cssvalue, propertyName, cssstyle);
	}

	
	protected Length convertKeyword(int size, Object fontsizeobj, ICSSStyle cssstyle) 
	{
		int fontsize;
		// This is read before the branch, so a parent style with a font is required even for
		// absolute keywords.
		int parentfontsize = cssstyle.getParentStyle().getCSSFont().getFontSize();
		if (fontsizeobj instanceof Length)
		{
		    fontsize = ((Length) fontsizeobj).getValue();
		}
		else if ("xx-small".equals(fontsizeobj)) {
			// With size 14, 14 * 0.63 = 8.82 truncates to 8.
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[0]);
		} else if ("x-small".equals(fontsizeobj)) {
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[1]);
		} else if ("small".equals(fontsizeobj)) {
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[2]);
		} else if ("medium".equals(fontsizeobj)) {
			// Only medium rounds: 14 * 1.12 = 15.68 becomes 16, where truncation would give 15.
			fontsize = (int) Math.round(size
					* CSS_ABSOLUTE_FACTORS[3]);
		} else if ("large".equals(fontsizeobj)) {
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[4]);
		} else if ("x-large".equals(fontsizeobj)) {
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[5]);
		} else if ("xx-large".equals(fontsizeobj)) {
			fontsize = (int) (size * CSS_ABSOLUTE_FACTORS[6]);
		} else if ("smaller".equals(fontsizeobj)) {

			// With a parent size of 14, 14 / 1.2 = 11.67 truncates to 11; the result never goes
			// below 1.
			fontsize = (int) (parentfontsize / SCALING_FACTOR);
			if (fontsize < MIN_SIZE_FOR_SMALLER) {
				fontsize = MIN_SIZE_FOR_SMALLER;
			}

		} else if ("larger".equals(fontsizeobj)) {
			// With a parent size of 5, 5 * 1.2 = 6, which is raised to the floor of 9.
			fontsize = (int) (parentfontsize * SCALING_FACTOR);
			if (fontsize < MIN_SIZE_FOR_LARGER) {
				fontsize = MIN_SIZE_FOR_LARGER;
			}
		} else {
			// Unrecognized values inherit the parent's size unchanged.
			fontsize = parentfontsize;
		}
		return new Length(fontsize, false);
	}	
		

}
